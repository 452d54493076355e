/*
 * One object plays several callback roles. The type field chooses the branch, and payload and
 * extra carry arguments for that role, cast when used. As a database function, type 3 purges
 * events that reached 16 attempts, and any other type loads a batch of pending events across
 * priorities with their metadata attached. As an executable, type 1 deletes given events and any
 * other type records dropped-payload counts. As activity and task callbacks, it forwards to the
 * login handler and the token helper.
 */
package com.ic.app.web;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.activity.result.ActivityResult;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ic.n999_036.fcm.FCMUtils;
import com.tencent.mmkv.MMKV;

import session.SessionController;

import store.EventConfig;
import store.EventKeyValue;
import store.EventStore;
import database.Executable;
import store.PersistedEvent;

import database.DatabaseFunction;

import androidx.activity.result.ActivityResultCallback;

import store.ErrorReason;

import model.Priority;

import model.EventBuilder;
import model.SessionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

/**
 * 处理数据库操作的任务类，实现了多种接口，用于执行数据库查询或更新操作。
 */
public final class EventDbTask implements ActivityResultCallback<ActivityResult>, DatabaseFunction, Executable, OnCompleteListener {
    /**
     * Selects the branch in apply and execute; onActivityResult and onComplete ignore it.
     */
    public final int type;
    /**
     * The real class of payload and extra depends on type and on which interface method is called;
     * a mismatch fails with ClassCastException at the cast.
     */
    public final Object payload;
    public final Object extra;
    
    public EventDbTask(int type, Object payload, Object extra) {
        this.type = type;
        this.payload = payload;
        this.extra = extra;
    }
    
    /**
     * 处理 Activity 返回的结果。
     *
     * @param result Activity 的结果
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        ((JSInterfaceManager.JSInterface) extra).handleLoginResult(result);
    }
    
    /**
     * 在数据库上执行操作：清理超过重试上限的事件，或加载待发送事件及其元数据。
     *
     * @param input 数据库实例
     * @return 事件列表，清理操作时为null
     */
    @Override
    public Object apply(Object input) {
        switch (type) {
            case 3:{
                // 将输入强制转换为SQLiteDatabase实例
                SQLiteDatabase db = (SQLiteDatabase) input;
                
                // 获取EventStore实例
                EventStore store = (EventStore) payload;
                
                // 执行传入的SQL语句
                db.compileStatement((String) extra).execute();
                
                // 按传输名称统计重试次数达到上限的事件并记录
                String rawQuery = "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name";
                // Counting runs before the DELETE below, so the counts match the events about to
                // be removed. Each row gives one transport and its number of events at the limit,
                // so rows for three transports produce three drop records.
                try (Cursor cursor = db.rawQuery(rawQuery, null)) {
                    while (cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        String transportName = cursor.getString(1);
                        store.recordLogEventDropped(count, ErrorReason.MAX_RETRIES_REACHED, transportName);
                    }
                }
                
                // 删除所有超过16次重试的事件
                db.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                
                // 返回结果
                return null;
            }
            // 先加载当前优先级的事件，再按其他优先级补足到上限，最后附加元数据
            default:{
                SQLiteDatabase db = (SQLiteDatabase) input;
                EventStore store = (EventStore) payload;
                EventConfig config = store.config;
                SessionHolder sessionHolder = (SessionHolder) extra;
                // config.loadBatchSize caps the total number of events returned. The session's own
                // priority is loaded first.
                ArrayList events = store.loadEvents(db, sessionHolder, config.loadBatchSize);
                // Fills the remaining room from every other priority in declaration order. Each
                // query is capped at the space left: with loadBatchSize 100 and 70 loaded, the
                // next priority may add at most 30.
                for (Priority p : Priority.values()) {
                    if (p == sessionHolder.priority) continue;
                    int size = events.size();
                    // Checked before each query, so once the cap is met no further priority is
                    // read.
                    if (size >= config.loadBatchSize) break;
                    events.addAll(store.loadEvents(db, sessionHolder.withPriority(p), config.loadBatchSize - size));
                }
                HashMap metadataById = new HashMap();
                // Builds the id list with a comma between ids but none after the last, so ids 4, 9
                // and 12 give event_id IN (4,9,12).
                StringBuilder selection = new StringBuilder("event_id IN (");
                for (int i = 0; i < events.size(); i++) {
                    selection.append(((PersistedEvent) events.get(i)).id);
                    if (i < events.size() - 1) {
                        selection.append(',');
                    }
                }
                selection.append(')');
                // Groups every metadata row of the loaded events by event id, creating an id's set
                // the first time that id appears.
                try (Cursor query = db.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null, null, null, null)) {
                    while (query.moveToNext()) {
                        long eventId = query.getLong(0);
                        Set metadata = (Set) metadataById.get(eventId);
                        if (metadata == null) {
                            metadata = new HashSet();
                            metadataById.put(eventId, metadata);
                        }
                        metadata.add(new EventKeyValue(query.getString(1), query.getString(2)));
                    }
                }
                // An event with metadata is replaced by a rebuilt copy that carries those entries
                // and keeps its id and holder. Events without metadata stay as loaded, and set()
                // swaps in place, so list order is kept.
                ListIterator listIterator = events.listIterator();
                while (listIterator.hasNext()) {
                    PersistedEvent event = (PersistedEvent) listIterator.next();
                    if (!metadataById.containsKey(event.id)) continue;
                    EventBuilder builder = event.event.toBuilder();
                    Iterator<EventKeyValue> it = ((Set) metadataById.get(event.id)).iterator();
                    while (it.hasNext()) {
                        EventKeyValue entry = it.next();
                        builder.addMetadata(entry.name, entry.value);
                    }
                    listIterator.set(new PersistedEvent(event.id, event.holder, builder.build()));
                }
                return events;
            }
        }
    }
    
    /**
     * 删除给定的事件，或按传输名称记录无效负载的事件数量。
     *
     * @return null
     */
    @Override
    public Object execute() {
        switch (type) {
            case 1:{
                SessionController sessionController = (SessionController) payload;
                EventStore store = sessionController.store;
                Iterable<PersistedEvent> persistedEvents = (Iterable<PersistedEvent>) extra;
                // When there are no events, the statement is skipped, so an empty id list never
                // reaches the SQL.
                if (persistedEvents.iterator().hasNext()) {
                    String rawQuery = "DELETE FROM events WHERE _id in " + EventStore.formatIds(persistedEvents);
                    store.getDatabase().compileStatement(rawQuery).execute();
                }
                return null;
            }
            default:{
                SessionController sessionController = (SessionController) payload;
                // extra maps transport name to dropped count, and each entry becomes one record
                // with the INVALID_PAYLOD reason.
                for (Map.Entry<String, Integer> entry : ((HashMap<String, Integer>) extra).entrySet()) {
                    sessionController.metricsStore.recordLogEventDropped(entry.getValue(), ErrorReason.INVALID_PAYLOD, entry.getKey());
                }
                return null;
            }
        }
    }
    
    /**
     * 任务完成后的回调方法。
     * 当任务完成时，此方法被调用以处理任务的结果。
     *
     * @param task 任务
     */
    @Override
    public void onComplete(Task task) {
        // payload must be the MMKV instance and extra the Function1 callback; both are handed to
        // the token handler together with the task.
        FCMUtils.onGetTokenComplete((MMKV) payload, (Function1) extra, task);
    }
}
