/*
 * Reads SMIv1 and SMIv2 module text into one OID tree and reports on a chosen node through the
 * component's events. loadMib reads a file with parseFile, whose Parser lexes the text into token
 * spans and builds Module and Def records. load registers each module and recursively parses the
 * files of the modules it imports. place then hangs each Def on the Node tree, in repeated passes
 * until a pass places nothing. The fields root, modules, byLabel, traps and selected are shared by
 * all of this; clear rebuilds them around the built-in base OIDs. selectNode sets selected, which
 * the getNode methods then read.
 */
package SyveLin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MIB browser engine (Mibbrowser): reads SMIv1 and SMIv2 modules into one OID tree and
 * answers for the selected node. loadMib parses every module of a file, fires ImportSymbols for
 * each IMPORTS clause, and loads the imported modules found beside the file or in the directories
 * of the setting MibPath (by file name, else by the module name in a file's header). The base
 * modules (SNMPv2-SMI, SNMPv2-TC, SNMPv2-CONF, RFC1155-SMI, RFC-1212, RFC-1215) are built in:
 * their OIDs, types and textual conventions are known without a file. MACRO definitions are
 * skipped. An SMIv1 trap sits in the tree at its enterprise's OID, 0, and its specific number.
 */
public class MibbrowserCore implements java.io.Serializable {
	/**
	 * A Def's macro is an index into this array, so getNodeType returns these positions. place,
	 * clauses and index test macro against them (0 OBJECT-TYPE, 4 TRAP-TYPE, 7 and 8 compliance
	 * and capabilities), so the order must stay as it is.
	 */
	private static final String[] TYPE_NAMES = { "OBJECT-TYPE", "OBJECT-IDENTITY", "MODULE-IDENTITY", "NOTIFICATION-TYPE", "TRAP-TYPE",
			"OBJECT-GROUP", "NOTIFICATION-GROUP", "MODULE-COMPLIANCE", "AGENT-CAPABILITIES" };
	/**
	 * access() returns the position of the matching name. Position 0 stands for a missing or
	 * unrecognised clause, which is why the search starts at 1.
	 */
	private static final String[] ACCESS_NAMES = { "", "not-accessible", "read-only", "read-create", "read-write", "write-only",
			"accessible-for-notify" };
	/**
	 * clear registers these modules without a file, so imports from them are satisfied by load's
	 * modules check and never start a file search.
	 */
	private static final String[] BASE_MODULES = { "SNMPv2-SMI", "SNMPv2-TC", "SNMPv2-CONF", "RFC1155-SMI", "RFC-1212", "RFC-1215" };
	/**
	 * Suffixes tried after the module name, in order; the empty one comes first, so a file named
	 * exactly after the module wins over one with an extension.
	 */
	private static final String[] EXTENSIONS = { "", ".txt", ".mib", ".my", ".smi", ".mi2" };
	/**
	 * Maps a base type name to the code syntaxCode returns; the static block fills it from name
	 * and code pairs.
	 */
	private static final Map<String, Integer> SYNTAX_CODES = new HashMap<String, Integer>();
	/**
	 * Multiline mode anchors at any line start, and find() takes the first match, so a file with
	 * several modules is known only by its first. For example, "IF-MIB DEFINITIONS ::= BEGIN"
	 * yields IF-MIB.
	 */
	private static final Pattern HEADER = Pattern.compile("(?m)^\\s*([A-Za-z][\\w-]*)\\s+DEFINITIONS\\s*::=");

	static {
		// Pairs of name and code. The two-word keys match the base names that Parser.type builds
		// ("OCTET STRING", "SEQUENCE OF"). The textual conventions map straight to a code because
		// the base modules carry no types entries to follow.
		Object[] codes = { "BOOLEAN", 1, "INTEGER", 2, "Integer32", 2, "BITS", 3, "OCTET STRING", 4, "NULL", 5, "OBJECT IDENTIFIER", 6,
				"SEQUENCE OF", 15, "SEQUENCE", 16, "CHOICE", 18, "NetworkAddress", 21, "IpAddress", 64, "Counter", 65, "Counter32", 65,
				"Gauge", 66, "Gauge32", 66, "Unsigned32", 66, "TimeTicks", 67, "Opaque", 68, "NsapAddress", 69, "Counter64", 70,
				"UInteger32", 71,
				// the textual conventions of the base modules
				"DisplayString", 4, "PhysAddress", 4, "MacAddress", 4, "DateAndTime", 4, "TAddress", 4, "TruthValue", 10,
				"RowStatus", 10, "StorageType", 10, "TestAndIncr", 2, "TimeInterval", 2, "TimeStamp", 67, "AutonomousType", 6,
				"InstancePointer", 6, "VariablePointer", 6, "RowPointer", 6, "TDomain", 6 };
		for (int i = 0; i < codes.length; i += 2)
			SYNTAX_CODES.put((String)codes[i], (Integer)codes[i + 1]);
	}

	/** Set by the component while it applies its defaults. */
	public boolean initializing;

	/**
	 * Receives every event: errors, MibNode, TrapNode and ImportSymbols.
	 */
	private final SnmpComponent component;
	/**
	 * Supplied by the caller; loading, selecting, reset and dispose hold it.
	 */
	private final Object lock;
	private boolean guiAvailable;
	private boolean exactMatch = true;
	/**
	 * Empty means findModule searches only the directory of the importing file.
	 */
	private String mibPath = "";

	/**
	 * A synthetic node with subId 0 and no Def; its children are the top arcs, and oid and
	 * fullLabel stop below it.
	 */
	private Node root;
	/**
	 * Null until selectNode succeeds and again after clear; the getters then return empty strings
	 * and zeros.
	 */
	private Node selected;
	/**
	 * Module name to module, in insertion order. It holds the base modules and every loaded one; a
	 * failed loadMib removes the modules that call added.
	 */
	private final Map<String, Module> modules = new LinkedHashMap<String, Module>();
	/**
	 * Label to every node that carries it, in registration order; an exact label lookup takes the
	 * first entry.
	 */
	private final Map<String, List<Node>> byLabel = new HashMap<String, List<Node>>();
	/**
	 * Nodes of TRAP-TYPE definitions, each listed once.
	 */
	private final List<Node> traps = new ArrayList<Node>();

	/** One module: its imports (symbol to module), definitions and types. */
	private static class Module implements java.io.Serializable {
		String name;
		/**
		 * The absolute path of the source file; null for the base modules.
		 */
		String file;
		/**
		 * Symbol to the name of the module it comes from; a symbol imported twice keeps the later
		 * source.
		 */
		final Map<String, String> imports = new LinkedHashMap<String, String>();
		final Map<String, Def> defs = new LinkedHashMap<String, Def>();
		// type name to { syntax text, base type, "enum" or "" }
		final Map<String, String[]> types = new HashMap<String, String[]>();
	}

	/** One definition of a node: its macro (-1: a plain OBJECT IDENTIFIER value), clauses and OID value. */
	private static class Def implements java.io.Serializable {
		String label;
		Module module;
		int macro = -1;
		/**
		 * The line of the definition's name token, used in the unresolved-OID error.
		 */
		int line;
		final Map<String, String> clauses = new HashMap<String, String>();
		/**
		 * What Parser.type returns for the SYNTAX clause, or null when there is none.
		 */
		String[] syntax;
		/**
		 * Integers, bare names, and { name, Integer } pairs for name(number) forms. For a trap it
		 * holds only the trap number as a String.
		 */
		List<Object> oid;
		/**
		 * Set by place; stays null while the OID cannot be resolved.
		 */
		Node node;
	}

	/**
	 * children is a TreeMap keyed by subId, so walking it visits nodes in OID order.
	 */
	private static class Node implements java.io.Serializable {
		final int subId;
		final Node parent;
		final TreeMap<Integer, Node> children = new TreeMap<Integer, Node>();
		Def def;

		/**
		 * Links itself into the parent and replaces any child already there with the same subId;
		 * child() checks for one first.
		 */
		Node(Node parent, int subId) {
			this.parent = parent;
			this.subId = subId;
			if (parent != null)
				parent.children.put(subId, this);
		}
	}

	public MibbrowserCore(SnmpComponent component, Object lock) {
		this.component = component;
		this.lock = lock;
		// Builds the root and the base OIDs, so a new instance already resolves names such as
		// enterprises.
		clear();
	}

	public boolean isDesignMode() {
		return true;
	}

	public void setGuiAvailable(boolean guiAvailable) {
		this.guiAvailable = guiAvailable;
	}

	/** Reports an error raised inside an event handler. */
	public void reportError(EccRuntimeException ex) {
		// Passes the exception's code and message on to the component's error event.
		component.fireError(ex.getCode(), ex.getMessage());
	}

	public boolean isExactMatch() { return exactMatch; }
	public void setExactMatch(boolean v) { exactMatch = v; }

	/** "MibPath" (directories, separated by the path separator or ';') is the one setting; "Name=Value" sets it. */
	public String config(String s) {
		// For example, "MibPath=/a;/b" stores "/a;/b" and returns ""; "mibpath" alone returns the
		// stored value. Any other name, such as "Foo=1", throws code 303.
		if (s == null || s.length() == 0)
			return "";
		int eq = s.indexOf('=');
		String name = (eq < 0 ? s : s.substring(0, eq)).trim();
		if (!name.equalsIgnoreCase("MibPath"))
			throw new EccRuntimeException(303, "Unknown configuration setting: " + name + ".");
		if (eq < 0)
			return mibPath;
		mibPath = s.substring(eq + 1).trim();
		return "";
	}

	public void reset() {
		// Besides clearing the tree, it restores the two settings to their initial values.
		synchronized (lock) {
			clear();
			exactMatch = true;
			mibPath = "";
		}
	}

	public void dispose() {
		synchronized (lock) {
			clear();
		}
	}

	// ---- the selected node ----

	private Def def() {
		// An empty Def stands in when there is no selection or the node has no definition. The
		// getters then find no clauses, no syntax and no module without separate null checks.
		return selected == null || selected.def == null ? new Def() : selected.def;
	}

	public String getNodeLabel() { return selected == null ? "" : label(selected); }
	public String getNodeFullLabel() { return selected == null ? "" : fullLabel(selected); }
	public String getNodeOid() { return selected == null ? "" : oid(selected); }
	public int getNodeSubId() { return selected == null ? 0 : selected.subId; }
	public int getNodeType() { return selected == null ? 0 : type(def()); }
	public String getNodeTypeString() { return selected == null ? "" : typeString(def()); }
	/**
	 * With nothing selected, def() is the empty Def, so syntaxCode returns 0. A selected node
	 * without SYNTAX gives 59.
	 */
	public int getNodeSyntax() { return syntaxCode(def()); }
	public String getNodeSyntaxString() { return def().syntax == null ? "" : def().syntax[0]; }
	public int getNodeAccess() { return access(def()); }
	public String getNodeIndex() { return selected == null ? "" : index(selected); }
	public String getNodeDescription() { return def().clauses.getOrDefault("DESCRIPTION", ""); }
	public String getNodeModuleName() { return def().module == null ? "" : def().module.name; }
	public String getNodeFileName() { return def().module == null || def().module.file == null ? "" : def().module.file; }

	private static String label(Node n) {
		return n.def != null ? n.def.label : String.valueOf(n.subId);
	}

	private static String fullLabel(Node n) {
		// Recursion stops at a node whose parent is root, so the root never appears. A node
		// without a Def shows its number, for example "iso.org.dod.internet.42".
		return n.parent == null || n.parent.parent == null ? label(n) : fullLabel(n.parent) + "." + label(n);
	}

	private static String oid(Node n) {
		return n.parent == null || n.parent.parent == null ? String.valueOf(n.subId) : oid(n.parent) + "." + n.subId;
	}

	/** The macro; a plain OBJECT IDENTIFIER value counts as an OBJECT-IDENTITY. */
	private static int type(Def d) {
		// 1 is the position of OBJECT-IDENTITY in TYPE_NAMES.
		return d.macro >= 0 ? d.macro : 1;
	}

	private static String typeString(Def d) {
		return d.macro >= 0 ? TYPE_NAMES[d.macro] : d.label != null ? "OBJECT IDENTIFIER" : "";
	}

	private static int access(Def d) {
		// The SMIv2 MAX-ACCESS is preferred over the SMIv1 ACCESS. A value not in ACCESS_NAMES, or
		// no clause at all, gives 0.
		String a = d.clauses.containsKey("MAX-ACCESS") ? d.clauses.get("MAX-ACCESS") : d.clauses.get("ACCESS");
		for (int i = 1; a != null && i < ACCESS_NAMES.length; i++)
			if (ACCESS_NAMES[i].equals(a))
				return i;
		return 0;
	}

	/** The INDEX of a row (that of the augmented row for AUGMENTS); a column has its row's. */
	private String index(Node n) {
		// Only the starting node may climb from a column (an OBJECT-TYPE) to its row, and at most
		// 8 steps are taken. For a column under ifXEntry with AUGMENTS { ifEntry }, the walk goes
		// column, then ifXEntry, then AUGMENTS to ifEntry, and returns its INDEX, for example
		// "ifIndex". A node with neither clause gives "".
		for (int depth = 0; n != null && n.def != null && depth < 8; depth++) {
			if (n.def.clauses.containsKey("INDEX"))
				return n.def.clauses.get("INDEX");
			if (n.def.clauses.containsKey("AUGMENTS"))
				n = resolve(n.def.module, n.def.clauses.get("AUGMENTS"));
			else if (depth == 0 && n.def.macro == 0 && n.parent != null)
				n = n.parent;
			else
				break;
		}
		return "";
	}

	/** The ASN.1 tag of the node's base type, through the types of its module and its imports. */
	private int syntaxCode(Def d) {
		// The type chain is followed for at most 16 steps. Named numbers end the walk: BITS gives
		// 3, any other type with named numbers gives 10. A type defined in the module, or in the
		// module it is imported from, is followed before the built-in code is used. For example,
		// InterfaceIndex from IF-MIB has SYNTAX Integer32, which has no types entry, so the result
		// is 2. A name found nowhere gives 59.
		if (d.syntax == null)
			return selected == null ? 0 : 59;
		String[] t = d.syntax;
		Module m = d.module;
		for (int depth = 0; depth < 16; depth++) {
			if (t[2].length() > 0)
				return t[1].equals("BITS") ? 3 : 10;
			Integer code = SYNTAX_CODES.get(t[1]);
			String[] next = m.types.get(t[1]);
			if (next == null && m.imports.containsKey(t[1]) && modules.containsKey(m.imports.get(t[1]))) {
				m = modules.get(m.imports.get(t[1]));
				next = m.types.get(t[1]);
			}
			if (next == null)
				return code != null ? code : 59;
			t = next;
		}
		return 59;
	}

	// ---- selecting and listing ----

	/**
	 * Selects a node by OID, label or module::label. With ExactMatch off, an OID selects the
	 * deepest node that starts it, and a label the first node (in OID order) whose label starts
	 * with it.
	 */
	public void selectNode(String id) {
		synchronized (lock) {
			// A null id is treated as empty, which matches nothing and so raises code 294.
			Node n = find(id == null ? "" : id.trim());
			if (n == null)
				throw new EccRuntimeException(294, "No such node: " + id + ".");
			selected = n;
		}
	}

	private Node find(String id) {
		// A leading dot is allowed. With ExactMatch off, "1.3.6.1.99" returns the internet node
		// when arc 99 is missing. A first arc that is missing returns null, because the walk never
		// left the root.
		if (id.matches("\\.?\\d+(\\.\\d+)*")) {
			Node n = root;
			for (String part : (id.startsWith(".") ? id.substring(1) : id).split("\\.")) {
				Node c = n.children.get(Integer.valueOf(part));
				if (c == null)
					return exactMatch || n == root ? null : n;
				n = c;
			}
			return n;
		}
		int sep = id.indexOf("::");
		// A module prefix that names no loaded module matches nothing, whatever ExactMatch is.
		Module m = sep < 0 ? null : modules.get(id.substring(0, sep));
		if (sep >= 0 && m == null)
			return null;
		String label = sep < 0 ? id : id.substring(sep + 2);
		if (exactMatch) {
			// Only the module's own definitions are looked in here; names it imports are not found
			// through the prefix.
			if (m != null)
				return m.defs.containsKey(label) ? m.defs.get(label).node : null;
			List<Node> l = byLabel.get(label);
			return l == null ? null : l.get(0);
		}
		// The prefix search walks the whole tree in OID order. Nodes without a Def are passed
		// over.
		List<Node> all = new ArrayList<Node>();
		successors(root, all);
		for (Node n : all)
			if (n.def != null && n.def.label.startsWith(label) && (m == null || n.def.module == m))
				return n;
		return null;
	}

	/**
	 * Pre-order and depth-first with ascending subIds, which is OID order. The start node itself
	 * is not added.
	 */
	private static void successors(Node n, List<Node> out) {
		for (Node c : n.children.values()) {
			out.add(c);
			successors(c, out);
		}
	}

	/** Fires MibNode for each child of the selected node (of the top nodes when none is selected). */
	public void listChildren() {
		// Iterates over a copy, so an event handler that loads or resets during the loop cannot
		// disturb the iteration.
		for (Node c : new ArrayList<Node>((selected == null ? root : selected).children.values()))
			fireNode(c);
	}

	/** Fires MibNode for every node below the selected one, in OID order. */
	public void listSuccessors() {
		List<Node> all = new ArrayList<Node>();
		successors(selected == null ? root : selected, all);
		for (Node n : all)
			fireNode(n);
	}

	/** Fires TrapNode for each SMIv1 trap loaded. */
	public void listTraps() {
		for (Node n : new ArrayList<Node>(traps)) {
			Def d = n.def;
			// A trap node sits at enterprise.0.number, so its grandparent is the enterprise and
			// its subId is the trap number.
			component.fireTrapNode(d.label, n.subId, oid(n.parent.parent), d.clauses.getOrDefault("VARIABLES", ""),
					d.clauses.getOrDefault("DESCRIPTION", ""), d.clauses.getOrDefault("REFERENCE", ""),
					d.module.name, d.module.file);
		}
	}

	private void fireNode(Node n) {
		Def d = n.def == null ? new Def() : n.def;
		// The parent label is empty for top-level nodes, because their parent is the unnamed root.
		component.fireMibNode(label(n), oid(n), type(d), typeString(d), d.syntax == null ? 59 : syntaxCode(d), d.syntax == null ? "" : d.syntax[0],
				access(d), index(n), n.parent == root ? "" : label(n.parent), d.clauses.getOrDefault("DESCRIPTION", ""), d.module == null ? "" : d.module.name,
				d.module == null || d.module.file == null ? "" : d.module.file);
	}

	// ---- the tree ----

	private void clear() {
		modules.clear();
		byLabel.clear();
		traps.clear();
		selected = null;
		// A fresh root drops every node loaded so far; the base arcs are then rebuilt below it.
		root = new Node(null, 0);
		// the OIDs of the base modules
		Module smi = new Module();
		smi.name = "SNMPv2-SMI";
		Object[] base = { "ccitt", null, 0, "zeroDotZero", "ccitt", 0, "iso", null, 1, "joint-iso-ccitt", null, 2, "org", "iso", 3,
				"dod", "org", 6, "internet", "dod", 1, "directory", "internet", 1, "mgmt", "internet", 2, "mib-2", "mgmt", 1,
				"transmission", "mib-2", 10, "experimental", "internet", 3, "private", "internet", 4, "enterprises", "private", 1,
				"security", "internet", 5, "snmpV2", "internet", 6, "snmpDomains", "snmpV2", 1, "snmpProxys", "snmpV2", 2,
				"snmpModules", "snmpV2", 3 };
		for (int i = 0; i < base.length; i += 3) {
			Def d = new Def();
			d.label = (String)base[i];
			d.module = smi;
			Node parent = base[i + 1] == null ? root : smi.defs.get(base[i + 1]).node;
			d.node = new Node(parent, (Integer)base[i + 2]);
			d.node.def = d;
			smi.defs.put(d.label, d);
			register(d.node);
		}
		for (String name : BASE_MODULES)
			modules.put(name, name.equals(smi.name) ? smi : baseModule(name, smi));
	}

	private static Module baseModule(String name, Module smi) {
		Module m = new Module();
		m.name = name;
		if (name.equals("RFC1155-SMI"))
			m.defs.putAll(smi.defs);
		return m;
	}

	private void register(Node n) {
		// A label shared by several nodes gets one entry per node, first registered first.
		List<Node> l = byLabel.get(n.def.label);
		if (l == null)
			byLabel.put(n.def.label, l = new ArrayList<Node>());
		l.add(n);
	}

	/** The node a name stands for in a module: its own, an imported one, else any of that label. */
	private Node resolve(Module m, String name) {
		// Order: the module's own Def, then the Def in the module the name is imported from, then
		// the first node anywhere with that label. A known but not yet placed Def returns its null
		// node, which makes place wait for a later pass.
		Def d = m.defs.get(name);
		if (d == null && m.imports.containsKey(name) && modules.containsKey(m.imports.get(name)))
			d = modules.get(m.imports.get(name)).defs.get(name);
		if (d != null)
			return d.node;
		List<Node> l = byLabel.get(name);
		return l == null ? null : l.get(0);
	}

	/** Puts the definition in the tree; false while the name its OID starts from is not there yet. */
	private boolean place(Def d) {
		Node n;
		// For a trap, the ENTERPRISE clause holds the enterprise name. The trap number becomes a
		// child of arc 0 under that enterprise.
		if (d.macro == 4) {
			n = resolve(d.module, d.clauses.getOrDefault("ENTERPRISE", ""));
			if (n == null)
				return false;
			n = child(child(n, 0, null), Integer.parseInt((String)d.oid.get(0)), null);
			if (!traps.contains(n))
				traps.add(n);
		} else {
			// A leading number starts at the root. A leading name(number) whose name is unknown is
			// placed by its number under the root, so { iso(1) org(3) ... } works without iso
			// being defined. A leading name that is unknown returns false, and place is tried
			// again on the next pass.
			Object first = d.oid.get(0);
			if (first instanceof Integer)
				n = child(root, (Integer)first, null);
			else if (first instanceof Object[] && resolve(d.module, (String)((Object[])first)[0]) == null)
				n = child(root, (Integer)((Object[])first)[1], null);
			else if ((n = resolve(d.module, first instanceof Object[] ? (String)((Object[])first)[0] : (String)first)) == null)
				return false;
			for (Object o : d.oid.subList(1, d.oid.size())) {
				// Only the start of an OID may be a bare name; a name later on raises code 293.
				if (o instanceof String)
					throw new EccRuntimeException(293, d.module.name + ": the OID of " + d.label + " names " + o + " after its start.");
				n = o instanceof Integer ? child(n, (Integer)o, null) : child(n, (Integer)((Object[])o)[1], (String)((Object[])o)[0]);
			}
		}
		d.node = n;
		// The Def is replaced only when the node has none, has a placeholder from child(), or has
		// a Def whose module is no longer registered (left by a failed load). Otherwise the first
		// definition of an OID keeps the node. Registration is skipped when the old Def had the
		// same label, so byLabel gets no second entry for the node.
		if (n.def == null || n.def.module == null || modules.get(n.def.module.name) != n.def.module) {
			boolean registered = n.def != null && n.def.label.equals(d.label);
			n.def = d;
			if (!registered)
				register(n);
		}
		return true;
	}

	private Node child(Node n, int subId, String label) {
		// An existing node is returned unchanged. The label only names a node created here; the
		// placeholder Def has no module, so place may replace it.
		Node c = n.children.get(subId);
		if (c == null) {
			c = new Node(n, subId);
			if (label != null) {
				Def d = new Def();
				d.label = label;
				c.def = d;
				register(c);
			}
		}
		return c;
	}

	// ---- loading ----

	/** Loads the modules of the file and those they import; fires ImportSymbols for each IMPORTS clause. */
	public void loadMib(String fileName) {
		synchronized (lock) {
			List<Module> loaded = new ArrayList<Module>();
			// The absolute form gives even a bare file name a parent directory in which to look
			// for its imports.
			File f = new File(fileName).getAbsoluteFile();
			try {
				for (Module m : parseFile(f))
					load(m, f.getParentFile(), loaded);
			} catch (EccRuntimeException ex) {
				// a failed load leaves none of its modules behind
				for (Module m : loaded)
					modules.remove(m.name);
				throw ex;
			}
			List<Def> pending = new ArrayList<Def>();
			for (Module m : loaded)
				for (Def d : m.defs.values())
					if (d.oid != null)
						pending.add(d);
			// Passes repeat while any definition gets placed, so order within and across files
			// does not matter. If foo ::= { bar 1 } comes before bar ::= { enterprises 9 }, the
			// first pass fails foo and places bar, and the second pass places foo.
			for (boolean progress = true; progress && !pending.isEmpty();) {
				progress = false;
				for (Iterator<Def> it = pending.iterator(); it.hasNext();) {
					if (place(it.next())) {
						it.remove();
						progress = true;
					}
				}
			}
			if (!pending.isEmpty()) {
				Def d = pending.get(0);
				for (Module m : loaded)
					modules.remove(m.name);
				// Only the first unplaced definition is reported, with its file and line. Nodes
				// placed before the failure stay in the tree; their Defs belong to removed
				// modules, which lets a later load take them over.
				throw new EccRuntimeException(293, d.module.file + ":" + d.line + ": cannot resolve the OID of " + d.label + ".");
			}
		}
	}

	private void load(Module m, File dir, List<Module> loaded) {
		// A module name already registered is skipped, which keeps the first definition and stops
		// import cycles, since a module is added before its imports are read.
		if (modules.containsKey(m.name))
			return;
		modules.put(m.name, m);
		loaded.add(m);
		Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, String> e : m.imports.entrySet())
			groups.computeIfAbsent(e.getValue(), k -> new ArrayList<String>()).add(e.getKey());
		for (Map.Entry<String, List<String>> g : groups.entrySet()) {
			// One ImportSymbols event for each source module, with its symbols joined by ", ". It
			// fires even when that module is already loaded.
			component.fireImportSymbols(String.join(", ", g.getValue()), g.getKey());
			if (modules.containsKey(g.getKey()))
				continue;
			File f = findModule(g.getKey(), dir);
			if (f == null)
				throw new EccRuntimeException(292, m.file + ": cannot find the module " + g.getKey() + ".");
			for (Module im : parseFile(f))
				load(im, f.getParentFile(), loaded);
			// The file was found by name or header, but it must actually define the module.
			if (!modules.containsKey(g.getKey()))
				throw new EccRuntimeException(292, f + " does not define the module " + g.getKey() + ".");
		}
	}

	/** A file beside the importing one or on MibPath, by name, else by the module name in its header. */
	private File findModule(String name, File dir) {
		List<File> dirs = new ArrayList<File>();
		dirs.add(dir);
		// MibPath entries are split on ';' or on the platform path separator, and empty entries
		// are dropped. The importing file's directory is always searched first.
		for (String p : mibPath.split("[;" + Pattern.quote(File.pathSeparator) + "]"))
			if (p.trim().length() > 0)
				dirs.add(new File(p.trim()));
		for (File d : dirs)
			for (String ext : EXTENSIONS)
				if (new File(d, name + ext).isFile() && name.equals(header(new File(d, name + ext))))
					return new File(d, name + ext);
		// The second pass reads the header of every file under 4 MiB (4,194,304 bytes) in each
		// directory, in the order listFiles returns them.
		for (File d : dirs) {
			File[] files = d.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].isFile() && files[i].length() < (4 << 20) && name.equals(header(files[i])))
					return files[i];
		}
		return null;
	}

	private static String header(File f) {
		try {
			// ISO-8859-1 maps every byte to a character, so any file decodes. An unreadable file
			// gives null and is passed over.
			Matcher m = HEADER.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
			return m.find() ? m.group(1) : null;
		} catch (Exception ex) {
			return null;
		}
	}

	private List<Module> parseFile(File f) {
		String text;
		try {
			text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		} catch (Exception ex) {
			// A read failure raises code 290, with the I/O exception kept as the cause.
			throw new EccRuntimeException(ex, 290, "Cannot read the MIB file " + f + ": " + ex.getMessage());
		}
		return new Parser(text, f.getAbsolutePath()).modules();
	}

	// ---- the parser ----

	/** A recursive-descent parser of the module structure, the macro invocations and the types. */
	private static class Parser {
		private final String text;
		private final String file;
		/**
		 * Each token is a span of text: start offset, end offset and the line it starts on.
		 */
		private final List<int[]> tokens = new ArrayList<int[]>(); // start, end, line
		private int pos;

		Parser(String text, String file) {
			this.text = text;
			this.file = file;
			lex();
		}

		private EccRuntimeException error(String message) {
			int line = pos < tokens.size() ? tokens.get(pos)[2] : tokens.isEmpty() ? 1 : tokens.get(tokens.size() - 1)[2];
			return new EccRuntimeException(291, "Syntax error in " + file + ":" + line + ": " + message);
		}

		private void lex() {
			int line = 1;
			for (int i = 0; i < text.length();) {
				char c = text.charAt(i);
				int start = i, startLine = line;
				if (c == '\n') {
					line++;
					i++;
					continue;
				}
				if (Character.isWhitespace(c)) {
					i++;
					continue;
				}
				// "-- a -- b" lexes only b, while "-- a" runs to the end of the line. The newline
				// is left in place so the line count stays right.
				if (text.startsWith("--", i)) {
					// to the end of the line, or to the next "--"
					int end = i + 2;
					while (end < text.length() && text.charAt(end) != '\n' && !text.startsWith("--", end))
						end++;
					i = end < text.length() && text.charAt(end) != '\n' ? end + 2 : end;
					continue;
				}
				if (c == '"') {
					// A string becomes one token, and its inner newlines still advance the line
					// count.
					int end = text.indexOf('"', i + 1);
					if (end < 0) {
						pos = tokens.size();
						throw error("unterminated string");
					}
					for (int j = i; j < end; j++)
						if (text.charAt(j) == '\n')
							line++;
					i = end + 1;
				} else if (c == '\'') {
					int end = text.indexOf('\'', i + 1);
					// A quoted value takes the suffix character after the closing quote, so '0A'H
					// is one token; a closing quote at the very end of the text is rejected.
					if (end < 0 || end + 1 >= text.length()) {
						pos = tokens.size();
						throw error("unterminated quoted value");
					}
					i = end + 2;
				} else if (text.startsWith("::=", i)) {
					i += 3;
				} else if (text.startsWith("..", i)) {
					i += 2;
				} else if (Character.isLetter(c)) {
					// Hyphens are part of a name, but "--" is not, so "ifIndex--note" stops before
					// the comment.
					while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'
							|| (text.charAt(i) == '-' && !text.startsWith("--", i))))
						i++;
				} else if (Character.isDigit(c) || (c == '-' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
					// A minus sign followed by a digit starts a number, as in "-1". The digit loop
					// stops at '.', so "0..255" lexes as 0, "..", 255.
					i++;
					while (i < text.length() && Character.isDigit(text.charAt(i)))
						i++;
				} else if ("{}()[],;|.".indexOf(c) >= 0) {
					i++;
				} else {
					pos = tokens.size();
					// The offending character is added as a token so the error reports its own
					// line.
					tokens.add(new int[] { i, i + 1, line });
					throw error("unexpected character '" + c + "'");
				}
				tokens.add(new int[] { start, i, startLine });
			}
		}

		private String peek(int ahead) {
			// Returns "" past the end. Loops that wait for a token therefore call next(), which
			// throws "unexpected end of file" instead of looping forever.
			return pos + ahead < tokens.size() ? tok(pos + ahead) : "";
		}

		private String tok(int i) {
			return text.substring(tokens.get(i)[0], tokens.get(i)[1]);
		}

		private String next() {
			if (pos >= tokens.size())
				throw error("unexpected end of file");
			return tok(pos++);
		}

		private void expect(String t) {
			if (!peek(0).equals(t))
				throw error("expected " + t + " but found " + (pos < tokens.size() ? peek(0) : "the end of the file"));
			pos++;
		}

		private String ident() {
			String t = next();
			if (!Character.isLetter(t.charAt(0))) {
				pos--;
				throw error("expected a name but found " + t);
			}
			return t;
		}

		private static boolean isKeyword(String t) {
			// All capitals, digits and hyphens, at least two characters, not ending in a hyphen:
			// SYNTAX and MAX-ACCESS match, Integer32 does not.
			return t.matches("[A-Z][A-Z0-9-]*[A-Z0-9]") && t.length() > 1;
		}

		/** The source from token a to token b (exclusive), white space collapsed. */
		private String source(int a, int b) {
			// Raw text from the first token's start to the last token's end, so any comments
			// between the tokens stay in it.
			return a >= b ? "" : text.substring(tokens.get(a)[0], tokens.get(b - 1)[1]).replaceAll("\\s+", " ");
		}

		/** Skips a balanced group that starts at the current token. */
		private void group(String open, String close) {
			expect(open);
			// Only the given pair is counted for nesting. An unbalanced group reaches next() at
			// the end and throws.
			for (int depth = 1; depth > 0;) {
				String t = next();
				if (t.equals(open))
					depth++;
				else if (t.equals(close))
					depth--;
			}
		}

		List<Module> modules() {
			List<Module> result = new ArrayList<Module>();
			while (pos < tokens.size())
				result.add(module());
			if (result.isEmpty())
				throw error("no module");
			return result;
		}

		private Module module() {
			Module m = new Module();
			m.name = ident();
			m.file = file;
			// An OID after the module name is skipped, as is everything between DEFINITIONS and
			// ::=.
			if (peek(0).equals("{"))
				group("{", "}");
			expect("DEFINITIONS");
			while (!peek(0).equals("::="))
				next();
			expect("::=");
			expect("BEGIN");
			while (!peek(0).equals("END")) {
				if (peek(0).equals("IMPORTS")) {
					pos++;
					List<String> symbols = new ArrayList<String>();
					// Names collect until FROM, and each is then mapped to the module that follows
					// it. Names left over at ";" raise "imports without FROM".
					while (!peek(0).equals(";")) {
						String t = ident();
						if (t.equals("FROM")) {
							String from = ident();
							for (String s : symbols)
								m.imports.put(s, from);
							symbols.clear();
						} else {
							symbols.add(t);
							if (peek(0).equals(","))
								pos++;
						}
					}
					if (!symbols.isEmpty())
						throw error("imports without FROM");
					pos++;
				} else if (peek(0).equals("EXPORTS")) {
					while (!next().equals(";"))
						;
				} else {
					assignment(m);
				}
			}
			expect("END");
			return m;
		}

		private void assignment(Module m) {
			int line = pos < tokens.size() ? tokens.get(pos)[2] : 0;
			String name = ident();
			String t = peek(0);
			if (t.equals("MACRO")) {
				// A macro body is skipped up to the first END token.
				while (!next().equals("END"))
					;
				return;
			}
			if (t.equals("::=")) {
				pos++;
				String[] type;
				// In a TEXTUAL-CONVENTION the other clauses are skipped until SYNTAX; its type is
				// kept under the convention's name.
				if (peek(0).equals("TEXTUAL-CONVENTION")) {
					pos++;
					type = null;
					while (type == null) {
						String kw = next();
						if (kw.equals("SYNTAX"))
							type = type();
						else if (isKeyword(kw))
							value();
						else
							throw error("unexpected " + kw + " in a TEXTUAL-CONVENTION");
					}
				} else {
					type = type();
				}
				m.types.put(name, type);
				return;
			}
			Def d = new Def();
			d.label = name;
			d.module = m;
			d.line = line;
			if (t.equals("OBJECT") && peek(1).equals("IDENTIFIER")) {
				pos += 2;
			} else if (t.length() > 0 && Character.isUpperCase(t.charAt(0)) && !isKeyword(t) || t.equals("INTEGER") || t.equals("OCTET")) {
				// a value of another type: skipped
				type();
				expect("::=");
				value();
				return;
			} else {
				for (int i = 0; i < TYPE_NAMES.length; i++)
					if (TYPE_NAMES[i].equals(t))
						d.macro = i;
				if (d.macro < 0)
					throw error("unexpected " + t + " after " + name);
				pos++;
				clauses(d);
			}
			expect("::=");
			d.oid = new ArrayList<Object>();
			if (d.macro == 4) {
				// A trap's value is a bare number, not a braced OID; it is kept as a String.
				String n = next();
				if (!n.matches("\\d+"))
					throw error("expected the trap number but found " + n);
				d.oid.add(n);
			} else {
				oidValue(d.oid);
			}
			// A later definition with the same name in the module replaces the earlier one.
			m.defs.put(name, d);
		}

		private void clauses(Def d) {
			// Only the first DESCRIPTION is kept, which is the object's own rather than one inside
			// a MODULE or VARIATION part.
			if (d.macro == 7 || d.macro == 8) {
				// compliance and capabilities: only their DESCRIPTION is kept
				while (!peek(0).equals("::=")) {
					if (peek(0).equals("{"))
						group("{", "}");
					else if (next().equals("DESCRIPTION") && !d.clauses.containsKey("DESCRIPTION"))
						d.clauses.put("DESCRIPTION", string(next()));
				}
				return;
			}
			while (!peek(0).equals("::=")) {
				String kw = next();
				if (!isKeyword(kw)) {
					pos--;
					throw error("unexpected " + kw + " in " + TYPE_NAMES[d.macro] + " " + d.label);
				}
				if (kw.equals("SYNTAX")) {
					d.syntax = type();
					continue;
				}
				// The first occurrence of each clause is kept. For MODULE-IDENTITY, that is the
				// module's DESCRIPTION rather than the ones that follow each REVISION.
				String v = kw.equals("WRITE-SYNTAX") ? type()[0] : value();
				if (!d.clauses.containsKey(kw))
					d.clauses.put(kw, v);
			}
		}

		/** A clause value: a string (its text), a braced list (its items) or one token. */
		private String value() {
			// A braced list yields its inner text, so "INDEX { ifIndex, ifType }" is stored as
			// "ifIndex, ifType"; a string loses its quotes and surrounding spaces.
			if (peek(0).equals("{")) {
				int start = pos + 1;
				group("{", "}");
				return source(start, pos - 1);
			}
			return string(next());
		}

		private static String string(String t) {
			return t.startsWith("\"") ? t.substring(1, t.length() - 1).trim() : t;
		}

		/** A type: { its text, its base type, "enum" when it names numbers }. */
		private String[] type() {
			// A tag such as [APPLICATION 1] and an IMPLICIT or EXPLICIT after it are skipped. For
			// example, "INTEGER { up(1), down(2) }" gives { that text, "INTEGER", "enum" }, and
			// "OCTET STRING (SIZE (0..255))" gives base "OCTET STRING" and "".
			int start = pos;
			if (peek(0).equals("[")) {
				group("[", "]");
				if (peek(0).equals("IMPLICIT") || peek(0).equals("EXPLICIT"))
					pos++;
			}
			String base = ident();
			if (base.equals("OCTET") || base.equals("OBJECT")) {
				expect(base.equals("OCTET") ? "STRING" : "IDENTIFIER");
				base = base.equals("OCTET") ? "OCTET STRING" : "OBJECT IDENTIFIER";
			} else if (base.equals("SEQUENCE") && peek(0).equals("OF")) {
				pos++;
				ident();
				base = "SEQUENCE OF";
			} else if (base.equals("SEQUENCE") || base.equals("CHOICE")) {
				group("{", "}");
			}
			String named = "";
			if (peek(0).equals("{") && !base.equals("SEQUENCE") && !base.equals("CHOICE")) {
				group("{", "}");
				named = "enum";
			}
			if (peek(0).equals("("))
				group("(", ")");
			return new String[] { source(start, pos), base, named };
		}

		/** An OID value: numbers, names and name(number) forms. */
		private void oidValue(List<Object> oid) {
			// For example, "{ mib-2 2 }" gives ["mib-2", 2], and "{ iso(1) org(3) }" gives the
			// pairs { "iso", 1 } and { "org", 3 }. "{ }" raises "empty OID value".
			expect("{");
			while (!peek(0).equals("}")) {
				String t = next();
				if (t.matches("\\d+")) {
					oid.add(Integer.valueOf(t));
				} else if (Character.isLetter(t.charAt(0)) && peek(0).equals("(")) {
					pos++;
					String n = next();
					if (!n.matches("\\d+"))
						throw error("expected a number but found " + n);
					expect(")");
					oid.add(new Object[] { t, Integer.valueOf(n) });
				} else if (Character.isLetter(t.charAt(0))) {
					oid.add(t);
				} else {
					pos--;
					throw error("unexpected " + t + " in an OID value");
				}
			}
			pos++;
			if (oid.isEmpty())
				throw error("empty OID value");
		}
	}
}
