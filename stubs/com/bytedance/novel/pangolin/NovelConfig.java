/* Stand-in for the novel SDK, which no registry serves: it shows no novels. */
package com.bytedance.novel.pangolin;

public class NovelConfig {

    public static class Builder {
        public Builder appName(String name) {
            return this;
        }

        public Builder appVersionName(String versionName) {
            return this;
        }

        public Builder appVersionCode(int versionCode) {
            return this;
        }

        public Builder channel(String channel) {
            return this;
        }

        public Builder initInnerApplog(boolean init) {
            return this;
        }

        public Builder initInnerOpenAdSdk(boolean init) {
            return this;
        }

        public Builder siteId(String siteId) {
            return this;
        }

        public Builder jsonFileName(String name) {
            return this;
        }

        public Builder normalFontSize(String size) {
            return this;
        }

        public Builder readerFontSize(int size) {
            return this;
        }

        public NovelConfig build() {
            return new NovelConfig();
        }
    }
}
