package scanner;

/**
 * 바코드 스캔 결과 (취소되면 contents 는 null)
 */
public final class ScanResult {
    public final String contents;

    public ScanResult(String contents) {
        this.contents = contents;
    }
}
