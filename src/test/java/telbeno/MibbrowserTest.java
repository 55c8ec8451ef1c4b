/*
 * Tests Mibbrowser's loading and lookup on two MIB modules written into a temporary directory
 * before each test. setUp writes both files, passes a new Mibbrowser through LicenseGate and
 * registers a listener that puts import events into one shared list as "module: symbols" strings,
 * and node and trap events as objects. Each test loads a file with loadMib and then either calls
 * selectNode, after which the getNode getters describe the selected node, or calls a list method
 * whose results arrive as listener events. Failures are checked by the TelbeNoException code: 291
 * for a parse error, 292 for an import that cannot be found, 293 for an OID that cannot be
 * resolved and 294 for a selection that matches no node.
 */
package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import PridaRix.LicenseGate;

/**
 * Mibbrowser behind the license gate, on MIB files that the test writes: an SMIv2 module
 * importing SNMPv2-SMI (scalars, a table, a notification) and an SMIv1 module with a trap that
 * imports the first one, which is found beside it.
 */
class MibbrowserTest {

  /**
   * testMIB sits at enterprises 99999, and the tests expect 1.3.6.1.4.1.99999 for it, so testName
   * resolves to 1.3.6.1.4.1.99999.1.1 and testEvent, whose value lists three arcs, to
   * 1.3.6.1.4.1.99999.2.0.1. TestEntry is used by testEntry before its own definition, and the
   * import list is followed by an ASN.1 comment; the parser must accept both.
   */
  static final String TEST_MIB = String.join("\n",
      "TEST-MIB DEFINITIONS ::= BEGIN",
      "IMPORTS",
      "    MODULE-IDENTITY, OBJECT-TYPE, NOTIFICATION-TYPE, Integer32, Counter32, enterprises",
      "        FROM SNMPv2-SMI",
      "    DisplayString FROM SNMPv2-TC;  -- a comment",
      "testMIB MODULE-IDENTITY",
      "    LAST-UPDATED \"202601010000Z\" ORGANIZATION \"Example\" CONTACT-INFO \"none\"",
      "    DESCRIPTION \"A test module.\"",
      "    REVISION \"202601010000Z\" DESCRIPTION \"First.\"",
      "    ::= { enterprises 99999 }",
      "testObjects OBJECT IDENTIFIER ::= { testMIB 1 }",
      "testName OBJECT-TYPE",
      "    SYNTAX      DisplayString (SIZE (0..32))",
      "    MAX-ACCESS  read-write",
      "    STATUS      current",
      "    DESCRIPTION \"The name.\"",
      "    ::= { testObjects 1 }",
      "testCount OBJECT-TYPE",
      "    SYNTAX Counter32 MAX-ACCESS read-only STATUS current DESCRIPTION \"A counter.\"",
      "    ::= { testObjects 2 }",
      "testTable OBJECT-TYPE",
      "    SYNTAX SEQUENCE OF TestEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION \"A table.\"",
      "    ::= { testObjects 3 }",
      "testEntry OBJECT-TYPE",
      "    SYNTAX TestEntry MAX-ACCESS not-accessible STATUS current DESCRIPTION \"A row.\"",
      "    INDEX { testIndex }",
      "    ::= { testTable 1 }",
      "TestEntry ::= SEQUENCE { testIndex Integer32, testState INTEGER }",
      "testIndex OBJECT-TYPE",
      "    SYNTAX Integer32 (1..100) MAX-ACCESS not-accessible STATUS current DESCRIPTION \"The index.\"",
      "    ::= { testEntry 1 }",
      "testState OBJECT-TYPE",
      "    SYNTAX INTEGER { up(1), down(2) } MAX-ACCESS read-create STATUS current",
      "    DESCRIPTION \"The state.\" DEFVAL { up }",
      "    ::= { testEntry 2 }",
      "testEvent NOTIFICATION-TYPE",
      "    OBJECTS { testName, testState } STATUS current DESCRIPTION \"Something happened.\"",
      "    ::= { testMIB 2 0 1 }",
      "END", "");

  /**
   * This module imports from TEST-MIB, which loadMib has to locate on its own, as TEST-MIB.txt in
   * the same directory. The value 5 is the specific trap number, and the tests expect the trap at
   * the ENTERPRISE OID plus .0.5, that is 1.3.6.1.4.1.99999.0.5.
   */
  static final String TRAP_MIB = String.join("\n",
      "TEST-TRAP-MIB DEFINITIONS ::= BEGIN",
      "IMPORTS",
      "    TRAP-TYPE FROM RFC-1215",
      "    testMIB, testName FROM TEST-MIB;",
      "testV1Trap TRAP-TYPE",
      "    ENTERPRISE  testMIB",
      "    VARIABLES   { testName }",
      "    DESCRIPTION \"An old style trap.\"",
      "    REFERENCE   \"None.\"",
      "    ::= 5",
      "END", "");

  /**
   * JUnit gives each test a new directory, so files that one test writes, breaks or moves never
   * reach another test.
   */
  @TempDir
  Path dir;

  private Mibbrowser mb;
  /**
   * The listener and the assertions share this list; tests clear it before a listing whose events
   * they count by position.
   */
  private final List<Object> events = new ArrayList<Object>();

  @BeforeEach
  void setUp() throws Exception {
    Files.writeString(dir.resolve("TEST-MIB.txt"), TEST_MIB);
    // traps.mib holds TEST-TRAP-MIB, and the tests expect that name from getNodeModuleName, so a
    // module's name comes from its DEFINITIONS line and not from its file name.
    Files.writeString(dir.resolve("traps.mib"), TRAP_MIB);
    mb = LicenseGate.pass(new Mibbrowser());
    mb.addMibbrowserEventListener(new DefaultMibbrowserEventListener() {
      // Only the module name and the symbols are kept, as text, so a test can look for an exact
      // string such as "TEST-MIB: testMIB, testName", with the symbols comma-separated in source
      // order.
      public void importSymbols(MibbrowserImportSymbolsEvent e) { events.add(e.moduleName + ": " + e.symbols); }
      public void mibNode(MibbrowserMibNodeEvent e) { events.add(e); }
      public void trapNode(MibbrowserTrapNodeEvent e) { events.add(e); }
    });
  }

  @Test
  void loadAndSelectByEachForm() throws Exception {
    // Loading traps.mib also loads TEST-MIB through its import, so labels from both modules can be
    // selected afterwards. The SNMPv2-TC import event shows that TEST-MIB's own imports are
    // processed as well.
    mb.loadMib(dir.resolve("traps.mib").toString());
    assertTrue(events.contains("TEST-MIB: testMIB, testName"), events.toString());
    assertTrue(events.contains("SNMPv2-TC: DisplayString"), events.toString());

    // The subidentifier is the last arc, 1, and the syntax is reported as the base type, octet
    // string, while the syntax text keeps DisplayString and its size range.
    mb.selectNode("testName");
    assertEquals("1.3.6.1.4.1.99999.1.1", mb.getNodeOid());
    assertEquals("iso.org.dod.internet.private.enterprises.testMIB.testObjects.testName", mb.getNodeFullLabel());
    assertEquals(1, mb.getNodeSubId());
    assertEquals(Mibbrowser.mcrObjectType, mb.getNodeType());
    assertEquals("OBJECT-TYPE", mb.getNodeTypeString());
    assertEquals(Mibbrowser.stxOctetString, mb.getNodeSyntax());
    assertEquals("DisplayString (SIZE (0..32))", mb.getNodeSyntaxString());
    assertEquals(Mibbrowser.accReadWrite, mb.getNodeAccess());
    assertEquals("The name.", mb.getNodeDescription());
    assertEquals("TEST-MIB", mb.getNodeModuleName());
    // The file name is reported as an absolute path, so the expected value is made absolute too.
    assertEquals(dir.resolve("TEST-MIB.txt").toAbsolutePath().toString(), mb.getNodeFileName());

    // A numeric OID with a leading dot is accepted: arcs 3.1.2 under testObjects lead to
    // testTable, testEntry and then testState. testState has no INDEX clause of its own, and the
    // index reported is the one of its row, testEntry.
    mb.selectNode(".1.3.6.1.4.1.99999.1.3.1.2");
    assertEquals("testState", mb.getNodeLabel());
    assertEquals(Mibbrowser.stxEnumerated, mb.getNodeSyntax());
    assertEquals(Mibbrowser.accReadCreate, mb.getNodeAccess());
    assertEquals("testIndex", mb.getNodeIndex());

    // The MODULE::label form restricts the lookup to the named module.
    mb.selectNode("TEST-MIB::testMIB");
    assertEquals(Mibbrowser.mcrModuleIdentity, mb.getNodeType());
    assertEquals("A test module.", mb.getNodeDescription());

    mb.selectNode("testEvent");
    assertEquals("1.3.6.1.4.1.99999.2.0.1", mb.getNodeOid());
    assertEquals(Mibbrowser.mcrNotificationType, mb.getNodeType());

    // The SMIv1 trap's OID is its ENTERPRISE OID, 1.3.6.1.4.1.99999, then 0 and the trap number 5.
    // Its module is the module that defines the trap, not the one that defines testMIB.
    mb.selectNode("testV1Trap");
    assertEquals("1.3.6.1.4.1.99999.0.5", mb.getNodeOid());
    assertEquals(Mibbrowser.mcrTrapType, mb.getNodeType());
    assertEquals("TEST-TRAP-MIB", mb.getNodeModuleName());

    // Counter32 is reported as stxCounter, and read-only as accReadOnly.
    mb.selectNode("testCount");
    assertEquals(Mibbrowser.stxCounter, mb.getNodeSyntax());
    assertEquals(Mibbrowser.accReadOnly, mb.getNodeAccess());
  }

  @Test
  void exactAndPrefixMatch() throws Exception {
    // Exact matching is on by default, so all three selections below fail with 294: an instance
    // OID one arc below testName, a label prefix, and a known label qualified with a module that
    // was never loaded.
    mb.loadMib(dir.resolve("TEST-MIB.txt").toString());
    // an instance OID and a partial label select a node only without ExactMatch
    assertEquals(294, assertThrows(TelbeNoException.class, () -> mb.selectNode("1.3.6.1.4.1.99999.1.1.0")).getCode());
    assertEquals(294, assertThrows(TelbeNoException.class, () -> mb.selectNode("testSt")).getCode());
    assertEquals(294, assertThrows(TelbeNoException.class, () -> mb.selectNode("OTHER-MIB::testName")).getCode());
    // With exact matching off, the instance OID selects testName, the node whose OID it extends,
    // and "testSt" selects testState, the label that starts with it.
    mb.setExactMatch(false);
    mb.selectNode("1.3.6.1.4.1.99999.1.1.0");
    assertEquals("testName", mb.getNodeLabel());
    mb.selectNode("testSt");
    assertEquals("testState", mb.getNodeLabel());
  }

  @Test
  void listChildrenSuccessorsAndTraps() throws Exception {
    mb.loadMib(dir.resolve("traps.mib").toString());
    // The load's import events are dropped so that the counts below see only the listing events.
    events.clear();
    mb.selectNode("testObjects");
    // listChildren reports only the direct children of testObjects, with arcs 1, 2 and 3, and the
    // third event is testTable, so the order follows the arcs.
    mb.listChildren();
    assertEquals(3, events.size());
    MibbrowserMibNodeEvent table = (MibbrowserMibNodeEvent) events.get(2);
    assertEquals("testTable", table.nodeLabel);
    assertEquals(Mibbrowser.stxSequenceOf, table.nodeSyntax);
    assertEquals("testObjects", table.nodeParentName);

    events.clear();
    // testObjects is still selected. The order of the labels shows a depth-first walk of the
    // subtree: testEntry and its columns come straight after testTable. The selected node itself
    // is not reported.
    mb.listSuccessors();
    List<String> labels = new ArrayList<String>();
    for (Object e : events) labels.add(((MibbrowserMibNodeEvent) e).nodeLabel);
    assertEquals(List.of("testName", "testCount", "testTable", "testEntry", "testIndex", "testState"), labels);
    MibbrowserMibNodeEvent entry = (MibbrowserMibNodeEvent) events.get(3);
    // The row's syntax, the named SEQUENCE TestEntry, gives stxSequence, while the table's
    // SEQUENCE OF gives stxSequenceOf, and not-accessible maps to accNoAccess.
    assertEquals(Mibbrowser.stxSequence, entry.nodeSyntax);
    assertEquals("testIndex", entry.nodeIndex);
    assertEquals(Mibbrowser.accNoAccess, entry.nodeAccess);

    events.clear();
    // The trap event carries the ENTERPRISE resolved to an OID, and its VARIABLES and REFERENCE as
    // text.
    mb.listTraps();
    MibbrowserTrapNodeEvent t = (MibbrowserTrapNodeEvent) events.get(0);
    assertEquals("testV1Trap", t.trapName);
    assertEquals(5, t.specificTrap);
    assertEquals("1.3.6.1.4.1.99999", t.trapEnterprise);
    assertEquals("testName", t.trapVariables);
    assertEquals("None.", t.trapReferences);
    assertEquals("TEST-TRAP-MIB", t.trapModuleName);
  }

  @Test
  void errors() throws Exception {
    Path bad = dir.resolve("BAD-MIB.txt");
    // Removing one closing brace makes the rest of the module unparseable. The error message names
    // the file, followed by a colon.
    Files.writeString(bad, TEST_MIB.replace("::= { testObjects 2 }", "::= { testObjects 2"));
    TelbeNoException e = assertThrows(TelbeNoException.class, () -> mb.loadMib(bad.toString()));
    assertEquals(291, e.getCode());
    assertTrue(e.getMessage().contains("BAD-MIB.txt:"), e.getMessage());

    // A misspelt macro name gives the same code, 291, as a broken brace.
    Files.writeString(bad, TEST_MIB.replace("testCount OBJECT-TYPE", "testCount OBJECT-TYPO"));
    assertEquals(291, assertThrows(TelbeNoException.class, () -> mb.loadMib(bad.toString())).getCode());

    // an import found nowhere; then found on the MIB path
    Files.delete(bad);
    // Once TEST-MIB is moved to another directory under an unrelated file name, traps.mib's import
    // fails with 292 until MibPath names that directory; after that, TEST-MIB is found in test.my.
    Path other = Files.createDirectory(dir.resolve("other"));
    Files.move(dir.resolve("TEST-MIB.txt"), other.resolve("test.my"));
    assertEquals(292, assertThrows(TelbeNoException.class, () -> mb.loadMib(dir.resolve("traps.mib").toString())).getCode());
    mb.config("MibPath=" + other);
    mb.loadMib(dir.resolve("traps.mib").toString());
    mb.selectNode("testV1Trap");
    assertEquals("1.3.6.1.4.1.99999.0.5", mb.getNodeOid());
  }

  @Test
  void laterDefinitionsAndAReloadAfterAnUnresolvedOid() throws Exception {
    // lateBase is named inside an earlier OID before its own definition; lateObj's start is unknown
    String mib = String.join("\n", "LATE-MIB DEFINITIONS ::= BEGIN", "IMPORTS enterprises FROM RFC1155-SMI;",
        "lateObj OBJECT IDENTIFIER ::= { unknownBase 2 }",
        "lateLeaf OBJECT IDENTIFIER ::= { enterprises lateBase(4242) 1 }",
        "lateBase OBJECT IDENTIFIER ::= { enterprises 4242 }", "END", "");
    Path f = dir.resolve("LATE-MIB.txt");
    Files.writeString(f, mib);
    // The first load fails with 293 because unknownBase is defined nowhere. Using lateBase inside
    // lateLeaf before its own definition is not an error, as the second load shows.
    assertEquals(293, assertThrows(TelbeNoException.class, () -> mb.loadMib(f.toString())).getCode());
    // After the rename, lateObj hangs under lateBase, which is defined later in the file, giving
    // 1.3.6.1.4.1.4242 plus 2. The earlier failed load of the same file does not prevent loading
    // it again.
    Files.writeString(f, mib.replace("unknownBase", "lateBase"));
    mb.loadMib(f.toString());
    mb.selectNode("lateObj");
    assertEquals("1.3.6.1.4.1.4242.2", mb.getNodeOid());
    // lateBase is named inside lateLeaf's value and also has its own assignment; either way it
    // belongs to LATE-MIB.
    mb.selectNode("lateBase");
    assertEquals("LATE-MIB", mb.getNodeModuleName());
  }
}
