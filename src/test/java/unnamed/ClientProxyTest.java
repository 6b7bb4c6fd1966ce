/*
 * Tests ClientProxy, which wraps a ClientRecord, takes setter and list edits, and returns a
 * ClientRecord from build(). The second test expects copy on write: the base record passed in
 * never changes, a record already built keeps its values after later edits, and getEntries gives a
 * list that rejects changes.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Build;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientProxyTest {
  @Test
  public void setsRecordFields() {
    ClientProxy p = new ClientProxy(new ClientRecord());
    p.setLabel("l");
    p.setEnabled(true);
    p.setDeviceModel();
    ClientRecord r = (ClientRecord) p.build();
    assertEquals("l", r.label);
    assertTrue(r.enabled);
    // Robolectric sets Build.MODEL, so the next check can't pass just because both sides are null.
    assertNotNull(Build.MODEL);
    assertEquals(Build.MODEL, r.deviceModel);
  }

  @Test
  public void copiesOnWriteAndEditsLists() {
    ClientRecord base = new ClientRecord();
    base.id = "r1";
    ClientProxy p = new ClientProxy(base);
    ItemBuilder b = new ItemBuilder();
    p.setLabel("x");
    p.addItem(new ItemBuilder());
    p.addItem(new ItemBuilder());
    p.setIndexedItem(0, b);
    p.removeItemAt(1);
    p.setEntries(Arrays.asList("e"));
    ClientRecord first = (ClientRecord) p.build();
    p.setLabel("y");
    // The count drops to 0 here, yet first still holds [b].
    p.clearItems();
    assertEquals(0, p.getCount());
    assertEquals(Arrays.asList(b.build()), first.items);
    assertEquals("x", first.label);
    assertEquals(Arrays.asList("e"), p.getEntries());
    assertThrows(UnsupportedOperationException.class, () -> p.getEntries().add("f"));
    assertEquals("r1", p.getId());
    assertNull(base.label);
    assertTrue(base.items.isEmpty() && base.entries.isEmpty());
  }
}
