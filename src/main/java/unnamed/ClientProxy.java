/*
 * Mutable builder view over a ClientRecord message, held as super.message by MessageBuilderBase.
 * Each setter, clear and lifecycle call first runs ensureMutable() and then forwards to the
 * same-named method on the record, while getId, getCount and getEntries read without that call.
 * Arguments given as builders are turned into messages with build() and cast to their record type
 * before they are stored.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientProxy extends MessageBuilderBase {
  public final void setRecordTime(RecordTime recordTime) {
    // Every mutator calls ensureMutable() before touching the record, and new setters should keep
    // that order.
    ensureMutable();
    ((ClientRecord) super.message).setRecordTime(recordTime);
  }

  public final void setStartTime(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setStartTime(j);
  }

  /**
   * build() runs and its result is cast before the record's setter is called, so a result that is
   * not a DeviceRecord throws ClassCastException and the setter is never reached.
   */
  public final void setDeviceRecord(DeviceRecordBuilder builder) {
    ensureMutable();
    ((ClientRecord) super.message).setDeviceRecord((DeviceRecord) builder.build());
  }

  public final void setDeviceName(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setDeviceName(str);
  }

  public final void setUserName(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setUserName(str);
  }

  public final void clearSession() {
    ensureMutable();
    ((ClientRecord) super.message).clearSession();
  }

  public final void setToken(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setToken(str);
  }

  public final void resetState() {
    ensureMutable();
    ((ClientRecord) super.message).resetState();
  }

  /**
   * The parameter is a raw ArrayList, so element types are not checked here.
   */
  public final void setItems(ArrayList arrayList) {
    ensureMutable();
    ((ClientRecord) super.message).setItems(arrayList);
  }

  public final void setLabel(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setLabel(str);
  }

  public final void setPriority(int i) {
    ensureMutable();
    ((ClientRecord) super.message).setPriority(i);
  }

  public final void clearAll() {
    ensureMutable();
    ((ClientRecord) super.message).clearAll();
  }

  public final void setEntries(List list) {
    ensureMutable();
    ((ClientRecord) super.message).setEntries(list);
  }

  public final void setDuration(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setDuration(j);
  }

  public final void setOffset(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setOffset(j);
  }

  public final void setPath(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setPath(str);
  }

  public final void setSource(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setSource(str);
  }

  public final void setInterval(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setInterval(j);
  }

  public final void setEnabled(boolean z) {
    ensureMutable();
    ((ClientRecord) super.message).setEnabled(z);
  }

  /**
   * Callers can read the record's list through the returned wrapper, but add or remove on it
   * throws UnsupportedOperationException; as a read, this makes no ensureMutable() call.
   */
  public final List getEntries() {
    return Collections.unmodifiableList(((ClientRecord) super.message).getEntries());
  }

  public ClientProxy(MessageBase base) {
    super(base);
  }

  /**
   * Reads straight from the record with no ensureMutable() call.
   */
  public final int getCount() {
    return ((ClientRecord) super.message).getCount();
  }

  /**
   * The index is passed on unchecked; its valid range is whatever the record accepts.
   */
  public final void setIndexedItem(int i, ItemBuilder builder) {
    ensureMutable();
    ((ClientRecord) super.message).setIndexedItem(i, (Item) builder.build());
  }

  /**
   * The item is built before addItem is called, so a failing build() leaves the record's items as
   * they were.
   */
  public final void addItem(ItemBuilder builder) {
    ensureMutable();
    ((ClientRecord) super.message).addItem((Item) builder.build());
  }

  public final void removeItemAt(int i) {
    ensureMutable();
    ((ClientRecord) super.message).removeItemAt(i);
  }

  /**
   * As with setDeviceRecord, the built result must be a Config or the cast throws.
   */
  public final void setConfig(ConfigBuilder builder) {
    ensureMutable();
    ((ClientRecord) super.message).setConfig((Config) builder.build());
  }

  public final void clearItems() {
    ensureMutable();
    ((ClientRecord) super.message).clearItems();
  }

  public final void setTimeout(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setTimeout(j);
  }

  public final void flush() {
    ensureMutable();
    ((ClientRecord) super.message).flush();
  }

  public final void setRetryDelay(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setRetryDelay(j);
  }

  public final void start() {
    ensureMutable();
    ((ClientRecord) super.message).start();
  }

  public final void stop() {
    ensureMutable();
    ((ClientRecord) super.message).stop();
  }

  /**
   * Takes no argument: the value stored is the device's Build.MODEL, read at call time.
   */
  public final void setDeviceModel() {
    ensureMutable();
    ((ClientRecord) super.message).setDeviceModel(Build.MODEL);
  }

  public final void setAppVersion(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setAppVersion(str);
  }

  public final void setLevel(int i) {
    ensureMutable();
    ((ClientRecord) super.message).setLevel(i);
  }

  public final void setLocale(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setLocale(str);
  }

  public final String getId() {
    return ((ClientRecord) super.message).getId();
  }

  public final void setRegion(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setRegion(str);
  }

  public final void setCategory(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setCategory(str);
  }

  public final void setWindow(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setWindow(j);
  }

  public final void reset() {
    ensureMutable();
    ((ClientRecord) super.message).reset();
  }

  public final void setTag(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setTag(str);
  }

  public final void setVerbose(boolean z) {
    ensureMutable();
    ((ClientRecord) super.message).setVerbose(z);
  }

  public final void setFilter(String str) {
    ensureMutable();
    ((ClientRecord) super.message).setFilter(str);
  }

  public final void setBatchSize(long j) {
    ensureMutable();
    ((ClientRecord) super.message).setBatchSize(j);
  }

  public final void setThreshold(int i) {
    ensureMutable();
    ((ClientRecord) super.message).setThreshold(i);
  }

  public final void clearRecords() {
    ensureMutable();
    ((ClientRecord) super.message).clearRecords();
  }

  public final void setMode(int i) {
    ensureMutable();
    ((ClientRecord) super.message).setMode(i);
  }

  public final void setAttributes(Attributes attributes) {
    ensureMutable();
    ((ClientRecord) super.message).setAttributes(attributes);
  }

}
