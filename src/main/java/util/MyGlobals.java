package util;

/**
 * 앱 전역 값
 */
public final class MyGlobals {
    private static final MyGlobals instance = new MyGlobals();

    // 자동진동전환 시간을 서버에서 다시 읽을지 여부 ("Y" / "N")
    public String autoVibrateReset = "N";

    public static MyGlobals getInstance() {
        return instance;
    }
}
