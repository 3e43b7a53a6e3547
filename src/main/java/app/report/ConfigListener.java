package app.report;

// 请求广告配置回调
public interface ConfigListener {
}
