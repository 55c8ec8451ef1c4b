package telrifen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import RalveVex.ContentTypeData;
import RalveVex.SevenZipFileCore;
import RalveVex.TarEntry;
import RalveVex.ZIPFileData;

/**
 * The four list bases (through ZIPFileList, TARFileList, SevenZipFileList and ContentTypeList):
 * reads wrap the core record live, writes store it, a read-only list refuses changes, and addAll
 * inserts clones, or the element itself where it cannot be cloned.
 */
class ListBasesTest {

  @Test
  void nativeObjectList() throws Exception {
    List core = new ArrayList();
    ZIPFileList list = new ZIPFileList(core, false);
    ZIPFile a = new ZIPFile("a.txt");
    list.add(a);
    assertSame(a.getFile(), core.get(0));
    list.item(0).setComment("live");
    assertEquals("live", ((ZIPFileData) core.get(0)).getComment());

    // The first element cannot be cloned: it is added as it is, and the next one is cloned.
    ZIPFile b = new ZIPFile("b.txt") {
      public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
      }
    };
    ZIPFile c = new ZIPFile("c.txt");
    assertTrue(list.addAll(0, Arrays.asList(b, c)));
    assertEquals(3, list.size());
    assertSame(b.getFile(), core.get(0));
    assertEquals("c.txt", list.item(1).getCompressedName());
    assertNotSame(c.getFile(), core.get(1));
    assertFalse(list.addAll(new ArrayList()));

    ZIPFileList ro = new ZIPFileList(core, true);
    assertEquals("a.txt", ro.item(2).getCompressedName());
    assertThrows(UnsupportedOperationException.class, () -> ro.add(new ZIPFile()));
    assertThrows(UnsupportedOperationException.class, () -> ro.addAll(Arrays.asList(c)));
    assertThrows(UnsupportedOperationException.class, () -> ro.remove(0));
    assertEquals(3, core.size());
  }

  @Test
  void wrappedList() throws Exception {
    List core = new ArrayList();
    TARFileList list = new TARFileList(core, false);
    TARFile t = new TARFile("x", "hello");
    TARFile u = new TARFile("y") {
      public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
      }
    };
    assertTrue(list.addAll(Arrays.asList(t, u)));
    assertEquals(2, core.size());
    assertNotSame(t.getEntry(), core.get(0));
    assertArrayEquals("hello".getBytes(), ((TarEntry) core.get(0)).getInputData());
    assertSame(u.getEntry(), core.get(1));
    list.set(0, u);
    assertSame(u.getEntry(), core.get(0));
    TARFileList ro = new TARFileList(core, true);
    assertThrows(UnsupportedOperationException.class, () -> ro.set(0, t));
  }

  @Test
  void wrapperList() throws Exception {
    List core = new ArrayList();
    core.add(new SevenZipFileCore("one"));
    SevenZipFileList list = new SevenZipFileList(core, false);
    assertEquals("one", list.item(0).getCompressedName());
    list.item(0).setCompressionLevel(9);
    assertEquals(9, ((SevenZipFileCore) core.get(0)).getCompressionLevel());
    SevenZipFile s = new SevenZipFile("two") {
      public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
      }
    };
    assertTrue(list.addAll(Arrays.asList(s)));
    assertSame(s.getArchive(), core.get(1));
    SevenZipFileList copy = (SevenZipFileList) list.clone();
    assertEquals(2, copy.size());
    assertNotSame(core.get(0), copy.item(0).getArchive());
    SevenZipFileList ro = new SevenZipFileList(core, true);
    assertThrows(UnsupportedOperationException.class, () -> ro.addAll(0, Arrays.asList(s)));
  }

  @Test
  void delegatingList() throws Exception {
    List core = new ArrayList();
    core.add(new ContentTypeData());
    ContentTypeList list = new ContentTypeList(core, false);
    assertSame(core.get(0), list.item(0).getDelegate());
    ContentType d = new ContentType() {
      public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
      }
    };
    assertTrue(list.addAll(Arrays.asList(new ContentType(), d)));
    assertEquals(3, core.size());
    assertSame(d.getDelegate(), core.get(2));
    ContentTypeList ro = new ContentTypeList(core, true);
    assertThrows(UnsupportedOperationException.class, () -> ro.add(0, d));
  }
}
