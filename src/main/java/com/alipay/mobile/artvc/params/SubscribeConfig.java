/*
 * Describes one subscription: which feed to pull, which media to receive and the timeout. copy
 * duplicates both parts through their own copy methods.
 */
package com.alipay.mobile.artvc.params;

public class SubscribeConfig {
    
    public FeedInfo info;
    public Option options = new Option();


    public static class Option {
        public boolean recvVideo = true; //默认接收视频，发送则取决于本地是否有发布视频
        public boolean recvAudio = true; //默认接收音频，发送则取决于本地是否有发布音频
        public boolean recvDatachannel = false;   //默认不接收dc，建议仅需要接收dc的一端使用
        public int timeout = 60;

        /**
         * Copies all four fields by hand. A field added to Option must be added here too, or
         * copies will fall back to that field's default.
         */
        public Option copy() {
            Option target = new Option();
            target.recvVideo = this.recvVideo;
            target.recvAudio = this.recvAudio;
            target.recvDatachannel = this.recvDatachannel;
            target.timeout = this.timeout;
            return target;
        }

        @Override
        public String toString() {
            return "Option{" +
                    "recvAudio=" + recvAudio +
                    ", recvVideo=" + recvVideo +
                    ", recvDatachannel=" + recvDatachannel +
                    ", timeout=" + timeout +
                    '}';
        }
    }


    /**
     * If options is null, the copy still gets the fresh default Option from its field initializer
     * rather than null, while a null info stays null in the copy.
     */
    public SubscribeConfig copy() {
        SubscribeConfig target = new SubscribeConfig();
        if(this.options != null) {
            target.options = this.options.copy();
        }
        if(this.info != null) {
            target.info = this.info.copy();
        }
        return target;
    }

    @Override
    public String toString() {
        return "SubscribeConfig{" +
                "info=" + info +
                ", options=" + options +
                '}';
    }
}
