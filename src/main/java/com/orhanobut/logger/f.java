package com.orhanobut.logger;

/**
 * @Description: 日志配置
 */
public final class f {

    /**
     * Determines how logs will print
     */
    private LogAdapter d;

    /**
     * How many method lines to show. Default 2
     */
    private int a = 2;

    /**
     * Shows the thread info. Default: true
     */
    private boolean b = true;

    /**
     * Determines the starting index of the stack trace, after the method
     * that logger occurred. Default: 0
     */
    private int c = 0;

    /**
     * Log level. Default: FULL
     */
    private LogLevel e = LogLevel.FULL;

    // Hides the thread info
    @SuppressWarnings("WeakerAccess")
    public f a() {
        this.b = false;
        return this;
    }

    // Sets the method count, negative values become 0
    @SuppressWarnings("WeakerAccess")
    public f a(int methodCount) {
        // Negative counts are clamped, so the stored method count is never below 0; a(-3) stores
        // 0.
        if (methodCount < 0) {
            methodCount = 0;
        }
        this.a = methodCount;
        return this;
    }

    // Sets the log level
    @SuppressWarnings("WeakerAccess")
    public f a(LogLevel logLevel) {
        this.e = logLevel;
        return this;
    }

    // Sets the method offset
    @SuppressWarnings("WeakerAccess")
    public f b(int offset) {
        // Unlike the method count, the offset is stored as given, negatives included.
        this.c = offset;
        return this;
    }

    // Sets the log adapter
    @SuppressWarnings("WeakerAccess")
    public f a(LogAdapter adapter) {
        this.d = adapter;
        return this;
    }

    // Method count
    public int b() {
        return a;
    }

    // Whether thread info is shown
    public boolean c() {
        return b;
    }

    // Log level
    public LogLevel d() {
        return e;
    }

    // Method offset
    public int e() {
        return c;
    }

    // Log adapter, created on first use
    public LogAdapter f() {
        // With no adapter set, an AndroidLogAdapter is created on the first call and reused afterwards. After
        // a(null), the next call creates a fresh one.
        if (d == null) {
            d = new AndroidLogAdapter();
        }
        return d;
    }
}
