/*
 * Final subclass that passes an Android MeasurementManager to MeasurementManagerBase unchanged.
 */
package unnamed;

import android.adservices.measurement.MeasurementManager;

public final class MeasurementManagerCompat extends MeasurementManagerBase {
  public MeasurementManagerCompat(MeasurementManager manager) {
    super(manager);
  }
}
