package ca.lantarix.b2b.guard.flags;

/**
 * 尺寸信息模型
 */
public final class SizeInfo {

    public final int size;

    public final boolean positive;

    public final int padding;

    public SizeInfo(int size) {
        this.size = size;
        this.positive = size > 0;
        this.padding = positive ? 0 : 8;
    }
}
