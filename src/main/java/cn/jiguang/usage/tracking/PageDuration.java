package cn.jiguang.usage.tracking;

/**
 * 一个页面及其停留时长（秒）
 */
final class PageDuration {
    final String name;
    /**
     * Both fields are final, so an instance never changes after construction.
     */
    final long duration;

    PageDuration(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
