/*
 * Wraps one call of FCMIntentService.fetchPushLog with a fixed service and rownum, so it can be
 * handed to a thread and run later.
 */
package util;

import net.drabetia.FCMIntentService;

/**
 * 푸시 도착시간을 서버에 기록 (rownum 전달)
 */
public final class RowFetchTask implements Runnable {
    public final FCMIntentService service;
    public final String rownum;

    public RowFetchTask(FCMIntentService service, String rownum) {
        this.service = service;
        this.rownum = rownum;
    }

    @Override
    public void run() {
        FCMIntentService.fetchPushLog(service, rownum);
    }
}
