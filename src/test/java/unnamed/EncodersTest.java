/*
 * Checks that the encoders write into EncodingContext.fields under fixed keys. The first test
 * compares toString, so it also fixes the order SessionEventEncoder writes fields in, and it
 * expects the timestamp stored as a Long, not text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import org.junit.Test;

public class EncodersTest {
  @Test
  public void sessionEventWritesFieldsInOrder() throws Exception {
    EncodingContext c = new EncodingContext();
    SessionEventEncoder.INSTANCE.encode(new SessionEventImpl(7L, "t", "a", "d", "l", "r"), c);
    assertEquals("{timestamp=7, type=t, app=a, device=d, log=l, rollouts=r}", c.fields.toString());
    assertEquals(7L, c.fields.get("timestamp"));
  }

  @Test
  public void prequestWritesPrequest() throws Exception {
    EncodingContext c = new EncodingContext();
    PrequestEncoder.INSTANCE.encode(new PrequestContainerImpl("p"), c);
    assertEquals(Collections.singletonMap("prequest", "p"), c.fields);
  }
}
