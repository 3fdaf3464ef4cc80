package com.yandex.metrica.attribution;

public interface ReportListener {

    /**
     * Called with a report to be sent.
     *
     * @param json        The report to be sent.
     * @param eventSource The source of the reported event.
     */
    void onReport(String json,
                  EventSource eventSource);

    /**
     * Callback that will be called if processing of a reporter
     * throws an exception.
     *
     * @param throwable An exception thrown during processing of a reporter.
     */
    void onError(Throwable throwable);

}
