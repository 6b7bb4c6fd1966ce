/*
 * A mutable record of client details with public fields, simple setters and three lists. copy()
 * extends the shallow clone from MessageBase by giving the copy its own lists, so adding or
 * removing items in a builder's copy leaves the original's lists alone, while the RecordTime,
 * DeviceRecord, Config and Attributes objects stay shared between both.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ClientRecord extends MessageBase {
  public RecordTime recordTime;
  public DeviceRecord deviceRecord;
  public Config config;
  public Attributes attributes;
  public String id, deviceName, userName, session, token, label, path, source, deviceModel,
      appVersion, locale, region, category, tag, filter;
  public long startTime, duration, offset, interval, timeout, retryDelay, window, batchSize;
  public int priority, state, level, threshold, mode;
  public boolean enabled, running, flushed, verbose;
  public List<Item> items = new ArrayList<>();
  public List<Object> entries = new ArrayList<>();
  public List<Object> records = new ArrayList<>();

  @Override
  public MessageBase copy() {
    ClientRecord r = (ClientRecord) super.copy();
    // Without these lines the clone would share each ArrayList with the original.
    r.items = new ArrayList<>(items);
    r.entries = new ArrayList<>(entries);
    r.records = new ArrayList<>(records);
    return r;
  }

  public void setRecordTime(RecordTime v) { recordTime = v; }
  public void setDeviceRecord(DeviceRecord v) { deviceRecord = v; }
  public void setConfig(Config v) { config = v; }
  public void setAttributes(Attributes v) { attributes = v; }
  public void setDeviceName(String v) { deviceName = v; }
  public void setUserName(String v) { userName = v; }
  public void clearSession() { session = null; }
  public void setToken(String v) { token = v; }
  public void setLabel(String v) { label = v; }
  public void setPath(String v) { path = v; }
  public void setSource(String v) { source = v; }
  public void setDeviceModel(String v) { deviceModel = v; }
  public void setAppVersion(String v) { appVersion = v; }
  public void setLocale(String v) { locale = v; }
  public void setRegion(String v) { region = v; }
  public void setCategory(String v) { category = v; }
  public void setTag(String v) { tag = v; }
  public void setFilter(String v) { filter = v; }
  public String getId() { return id; }
  public void setStartTime(long v) { startTime = v; }
  public void setDuration(long v) { duration = v; }
  public void setOffset(long v) { offset = v; }
  public void setInterval(long v) { interval = v; }
  public void setTimeout(long v) { timeout = v; }
  public void setRetryDelay(long v) { retryDelay = v; }
  public void setWindow(long v) { window = v; }
  public void setBatchSize(long v) { batchSize = v; }
  public void setPriority(int v) { priority = v; }
  public void resetState() { state = 0; }
  public void setLevel(int v) { level = v; }
  public void setThreshold(int v) { threshold = v; }
  public void setMode(int v) { mode = v; }
  public void setEnabled(boolean v) { enabled = v; }
  public void start() { running = true; }
  public void stop() { running = false; }
  public void flush() { flushed = true; }
  public void setVerbose(boolean v) { verbose = v; }
  /**
   * Copies the given list, so later changes to the caller's list are not seen here.
   */
  public void setItems(List<Item> v) { items = new ArrayList<>(v); }
  public void addItem(Item v) { items.add(v); }
  /**
   * An index outside 0 to getCount() - 1 throws IndexOutOfBoundsException, as it does for
   * removeItemAt.
   */
  public void setIndexedItem(int i, Item v) { items.set(i, v); }
  /**
   * Removes by index, since i is an int: removeItemAt(0) drops the first item.
   */
  public void removeItemAt(int i) { items.remove(i); }
  public void clearItems() { items.clear(); }
  /**
   * Counts items only, not entries or records.
   */
  public int getCount() { return items.size(); }
  public void setEntries(List<?> v) { entries = new ArrayList<>(v); }
  /**
   * Returns the live list, not a copy, so a caller's changes land in this record.
   */
  public List<Object> getEntries() { return entries; }
  public void clearRecords() { records.clear(); }

  // clearAll and reset both put every field back to its default.
  public void clearAll() {
    recordTime = null;
    deviceRecord = null;
    config = null;
    attributes = null;
    // A chained assignment: every String field, id included, becomes null.
    id = deviceName = userName = session = token = label = path = source = deviceModel =
        appVersion = locale = region = category = tag = filter = null;
    startTime = duration = offset = interval = timeout = retryDelay = window = batchSize = 0;
    priority = state = level = threshold = mode = 0;
    enabled = running = flushed = verbose = false;
    // Lists are emptied in place, so the record keeps the same list objects, and a list got from
    // getEntries() is emptied as well.
    items.clear();
    entries.clear();
    records.clear();
  }

  public void reset() { clearAll(); }
}
