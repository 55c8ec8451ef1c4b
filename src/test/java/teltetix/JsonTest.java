/*
 * Exercises the Json component in four independent tests, each on a fresh instance from
 * LicenseGate.pass. A listener records the parse as short tokens while path calls move one shared
 * current-element cursor, so later path steps depend on where earlier ones left it. A writer built
 * from start, put and end calls must emit through its JSON event exactly what getOutputData
 * returns. Malformed and schema-breaking input must throw TelteTixException with distinct codes,
 * and a parsed instance must keep its tree, cursor and schema through Java serialization.
 */
package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.LicenseGate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Json behind the license gate: parse with events and navigate by path, write a document and read
 * it back, and the errors of a malformed document and of one that breaks the loaded schema.
 */
class JsonTest {

  @Test
  void parseWithEventsAndNavigate() throws Exception {
    Json json = LicenseGate.pass(new Json());
    // Each event becomes one token, so the whole stream is checked in one comparison; array items
    // have empty element names and show as a bare "<" and "/".
    List<String> ev = new ArrayList<String>();
    json.addJsonEventListener(new DefaultJsonEventListener() {
      public void startElement(JsonStartElementEvent e) { ev.add("<" + e.element); }
      public void endElement(JsonEndElementEvent e) { ev.add("/" + e.element); }
      public void characters(JsonCharactersEvent e) { ev.add("t:" + e.text); }
      public void ignorableWhitespace(JsonIgnorableWhitespaceEvent e) { ev.add("ws"); }
    });
    // The block comment raises no event in the expected list but is kept and read back later
    // through getXComments.
    json.setInputData("{\"a\": 1, \"b\": {\"c\": \"x\\ny\"},\n /*note*/ \"d\": [true, null, 2.5]}");
    json.parse();
    // White space is reported where it stands: after ':' it comes before the value's start.
    assertEquals(List.of("<json", "ws", "<a", "t:1", "/a", "ws", "ws", "<b", "ws", "<c", "t:x\ny", "/c", "/b",
        "ws", "ws", "ws", "<d", "<", "t:true", "/", "ws", "<", "t:null", "/", "ws", "<", "t:2.5", "/", "/d",
        "/json"), ev);

    // After parse the cursor rests on the root, an object whose three children are a, b and d.
    assertEquals("json", json.getXElement());
    assertEquals(Json.etObject, json.getXElementType());
    assertEquals(3, json.getXChildren().size());
    // Child indexes here are zero-based, so item(1) is b; its value comes back compact, with the
    // escape still written as \n.
    assertEquals("{\"c\":\"x\\ny\"}", json.getXChildren().item(1).getValue());
    assertEquals("note", json.getXComments().item(0).getText());
    json.setXPath("/json/b/c");
    // getXText unescapes, so the result holds a real newline.
    assertEquals("x\ny", json.getXText());
    assertEquals("b", json.getXParent());
    // Array items are addressed as [n] counting from one, so [2] is the null in [true, null, 2.5].
    json.setXPath("/json/d/[2]");
    assertEquals(Json.etNull, json.getXElementType());
    // Relative to the current item, .. is d and [last()] its third item; getXPath then reports the
    // absolute path.
    json.setXPath("../[last()]");
    assertEquals("2.5", json.getXText());
    assertEquals("/json/d/[3]", json.getXPath());
    json.setXPath("..");
    assertEquals("[true,null,2.5]", json.getXSubTree());
    // hasXPath only tests the path, while tryXPath also moves the cursor, which is why the next
    // type is that of a.
    assertFalse(json.hasXPath("/json/zz"));
    assertTrue(json.tryXPath("/json/a"));
    assertEquals(Json.etNumber, json.getXElementType());
    // An index past the three items throws code 102 instead of returning false.
    TelteTixException e = assertThrows(TelteTixException.class, () -> json.setXPath("/json/d/[4]"));
    assertEquals(102, e.getCode());
  }

  @Test
  void writeThenReadBack() throws Exception {
    Json w = LicenseGate.pass(new Json());
    StringBuilder events = new StringBuilder();
    w.addJsonEventListener(new DefaultJsonEventListener() {
      // The JSON event carries written text, so its concatenation must equal the finished output.
      public void JSON(JsonJSONEvent e) { events.append(e.text); }
    });
    w.startObject();
    // putProperty writes name and value in one call; putName followed by startArray is the
    // two-step form.
    w.putProperty("name", "Ann", Json.etString);
    w.putName("list");
    w.startArray();
    w.putValue("1", Json.etNumber);
    w.putValue("true", Json.etBool);
    // For etNull the value text is not used: the output shows null.
    w.putValue("", Json.etNull);
    w.startObject();
    w.putProperty("k", "v\"q", Json.etString);
    w.endObject();
    w.endArray();
    // After endArray the open container is the object, so a value without a name and a second
    // endArray both throw.
    assertThrows(TelteTixException.class, () -> w.putValue("2", Json.etNumber));
    assertThrows(TelteTixException.class, () -> w.endArray());
    w.putComment("c");
    w.save();
    String out = w.getOutputData();
    assertEquals("{\"name\":\"Ann\",\"list\":[1,true,null,{\"k\":\"v\\\"q\"}]/*c*/}", out);
    assertEquals(out, events.toString());

    Json r = LicenseGate.pass(new Json());
    r.setInputData(out);
    r.parse();
    // Item [4] of list is the inner object; its k reads back with the quote unescaped.
    r.setXPath("/json/list/[4]/k");
    assertEquals("v\"q", r.getXText());
    r.setXText("new");
    r.setXPath("/json/name");
    // remove deletes name and leaves the cursor on its parent, the root.
    r.remove();
    assertEquals("json", r.getXElement());
    r.save();
    assertEquals("{\"list\":[1,true,null,{\"k\":\"new\"}]}", r.getOutputData());
  }

  @Test
  void malformedAndInvalidDocuments() throws Exception {
    Json json = LicenseGate.pass(new Json());
    json.setInputData("{\"a\": [1,\n 2,, 3]}");
    TelteTixException e = assertThrows(TelteTixException.class, () -> json.parse());
    assertEquals(101, e.getCode());
    assertTrue(e.getMessage().contains("line 2, column 4"), e.getMessage());

    // The schema stays loaded across later setInputData calls: id is required and must be an
    // integer of at least 1.
    json.loadSchema("{\"type\":\"object\",\"required\":[\"id\"],"
        + "\"properties\":{\"id\":{\"type\":\"integer\",\"minimum\":1}}}");
    json.setInputData("{\"id\": 3}");
    json.parse();
    json.setInputData("{\"id\": 0}");
    // id 0 breaks the minimum and gives 104; {} lacks id and throws as well until
    // setValidate(false) skips the schema check.
    e = assertThrows(TelteTixException.class, () -> json.parse());
    assertEquals(104, e.getCode());
    json.setInputData("{}");
    assertThrows(TelteTixException.class, () -> json.parse());
    json.setValidate(false);
    json.parse();
  }

  @Test
  void serializedWithItsDocumentAndSchema() throws Exception {
    Json json = LicenseGate.pass(new Json());
    json.loadSchema("{\"type\":\"object\",\"required\":[\"id\"]}");
    json.setInputData("{\"id\": {\"n\": 3}}");
    json.parse();
    json.setXPath("/json/id/n");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The copy must keep the cursor (getXText works without setXPath), the tree (.. gives n's
    // parent) and the schema ({} still fails with 104).
    new ObjectOutputStream(bytes).writeObject(json);
    Json copy = (Json) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assertEquals("3", copy.getXText());
    copy.setXPath("..");
    assertEquals("{\"n\":3}", copy.getXSubTree());
    copy.setInputData("{}");
    assertEquals(104, assertThrows(TelteTixException.class, () -> copy.parse()).getCode());
  }
}
