/*
 * Checks small helper and value types. Lazy and MemoizingSupplier must run their factory once. The
 * value classes need matching equals, hashCode and toString. CacheHolder.CACHE must keep a
 * least-recently-used limit, and DeferredCall must pass on its captured arguments.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValueTypesTest {
  @Test
  public void lazyAndMemoizingSupplierCallFactoryOnce() {
    int[] calls = new int[2];
    // The factory returns null, and calls[0] must still end at 1, so a null result is kept, not
    // recomputed.
    Lazy lazy = new Lazy(() -> {
      calls[0]++;
      return null;
    });
    assertNull(lazy.getValue());
    assertNull(lazy.getValue());
    MemoizingSupplier m = new MemoizingSupplier(() -> ++calls[1]);
    assertEquals(1, m.get());
    assertEquals(1, m.get());
    assertArrayEquals(new int[] {1, 1}, calls);
  }

  @Test
  public void valueClassesFollowTheirComments() {
    InstallationResponse ok = new InstallationResponse(null, "f", "r", null, 1);
    InstallationResponse ok2 = new InstallationResponse(null, "f", "r", null, 1);
    assertTrue(ok.equals(ok2) && ok.hashCode() == ok2.hashCode());
    assertNotEquals(ok, new InstallationResponse(null, "f", "r", null, 2));
    // Response code 1 prints as OK.
    assertEquals("InstallationResponse{uri=null, fid=f, refreshToken=r, authToken=null, responseCode=OK}", ok.toString());
    SignalInfo s = new SignalInfo(5L, "n", "c");
    SignalInfo s2 = new SignalInfo(5L, "n", "c");
    assertTrue(s.equals(s2) && s.hashCode() == s2.hashCode());
    assertNotEquals(s, new SignalInfo(6L, "n", "c"));
    // The printed order is name, code, address, while the constructor takes the address first.
    assertEquals("Signal{name=n, code=c, address=5}", s.toString());
    // A null string compares equal to StringKey.EMPTY, and the next check expects equality by
    // content, not identity.
    assertEquals(StringKey.EMPTY, new StringKey(null));
    assertEquals(new StringKey("a"), new StringKey(new String("a")));
    assertNotEquals(new StringKey("a"), StringKey.EMPTY);
    assertEquals(new ToggleState(), new ToggleState(false, TogglePhase.Idle));
    assertEquals("ToggleState(isEnabled=false, phase=Idle)", new ToggleState().toString());
  }

  @Test
  public void cacheKeepsTwentyMostRecentlyUsed() {
    BoundedCache c = CacheHolder.CACHE;
    // CACHE is static and shared, so it is cleared first to keep earlier tests from changing the
    // size.
    c.clear();
    for (int i = 0; i < 21; i++) {
      c.put(i, i);
      // Reading key 0 each round keeps it most recent, so when key 20 arrives the least recently
      // used key is 1, which is evicted, leaving 20 entries.
      c.get(0);
    }
    assertEquals(20, c.size());
    assertTrue(c.containsKey(0) && !c.containsKey(1));
  }

  @Test
  public void deferredCallPassesCapturedValues() {
    EventInfo a = new EventInfo();
    EventInfo b = new EventInfo();
    Object[] got = new Object[5];
    // Four values are captured, and the lambda's fifth argument is expected to arrive as null.
    new DeferredCall((x, y, v, f, e) -> System.arraycopy(new Object[] {x, y, v, f, e}, 0, got, 0, 5), a, b, 9L, true).run();
    assertArrayEquals(new Object[] {a, b, 9L, true, null}, got);
  }

  @Test
  public void typesCallersUse() {
    assertEquals(3, ((NumberedEnum) OperatingSystem.WEB).getNumber());
    EntryDescriptor d = ProtoSchemas.STRING_MESSAGE_FIELD;
    assertSame(ValueKind.STRING, d.keyKind);
    assertSame(ValueKind.MESSAGE, d.valueKind);
    assertSame(ValueMessage.getDefaultInstance(), d.defaultValue);
  }
}
