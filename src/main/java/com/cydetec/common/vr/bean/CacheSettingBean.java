/*
 * Data tree for the VR cache and native-render settings: config carries cache size and age limits,
 * the Android cache switch and tag, and native-render switches and fade timings; data carries the
 * work code, the point index, one six-face image set per point and the initial camera view. Every
 * nested class is @Keep so shrinking cannot rename or drop the fields, which keep their snake_case
 * names. Primitive fields read 0 or false until something sets them, while boxed and object fields
 * read null.
 */
package com.cydetec.common.vr.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * VR 缓存及 native 渲染的配置
 */
@Keep
public class CacheSettingBean {
    /**
     * Only config has a setter at this level; data is read through its getter alone.
     */
    private ConfigBean config;
    private DataBean data;

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * All limits and switches for caching and native rendering; every field is primitive except
     * cache_tag, so values never set read 0 or false.
     */
    @Keep
    public static class ConfigBean {
        private int max_size;//缓存大小 (MB)
        private long max_time;//缓存时长 (秒)
        /**
         * Switch for the Android-side cache; with the primitive default it reads false when never
         * set.
         */
        private boolean android_cache_enable;
        /**
         * A nested object rather than a plain string, holding the tag in its android field.
         */
        private CacheTagBean cache_tag;
        private int android_cache_delay_loading_time_ms;
        /**
         * The native-render fields hold both a fade-out time and a separate _ms variant; each is
         * set on its own and neither converts the other.
         */
        private boolean navive_render_enable;
        private int navive_render_fade_out_time;
        private int navive_render_fade_out_time_ms;
        private boolean navive_render_title_enable;

        public int getMax_size() {
            return max_size;
        }

        public void setMax_size(int max_size) {
            this.max_size = max_size;
        }

        public long getMax_time() {
            return max_time;
        }

        public void setMax_time(long max_time) {
            this.max_time = max_time;
        }

        public boolean isAndroid_cache_enable() {
            return android_cache_enable;
        }

        public void setAndroid_cache_enable(boolean android_cache_enable) {
            this.android_cache_enable = android_cache_enable;
        }

        public CacheTagBean getCache_tag() {
            return cache_tag;
        }

        public void setCache_tag(CacheTagBean cache_tag) {
            this.cache_tag = cache_tag;
        }

        public void setAndroid_cache_delay_loading_time_ms(int android_cache_delay_loading_time_ms) {
            this.android_cache_delay_loading_time_ms = android_cache_delay_loading_time_ms;
        }

        public boolean isNavive_render_enable() {
            return navive_render_enable;
        }

        public void setNavive_render_enable(boolean navive_render_enable) {
            this.navive_render_enable = navive_render_enable;
        }

        public void setNavive_render_fade_out_time(int navive_render_fade_out_time) {
            this.navive_render_fade_out_time = navive_render_fade_out_time;
        }

        public void setNavive_render_fade_out_time_ms(int navive_render_fade_out_time_ms) {
            this.navive_render_fade_out_time_ms = navive_render_fade_out_time_ms;
        }

        public void setNavive_render_title_enable(boolean navive_render_title_enable) {
            this.navive_render_title_enable = navive_render_title_enable;
        }

        @Keep
        public static class CacheTagBean {
            private String android;

            public String getAndroid() {
                return android;
            }

            public void setAndroid(String android) {
                this.android = android;
            }
        }
    }

    @Keep
    public static class DataBean {
        private String work_code;
        private Integer pano_index;//点位序号，对应 URL 的 pano_index，入口点位为空
        private CacheBean cache;
        private InitialBean initial;

        public String getWork_code() {
            return work_code;
        }

        /**
         * Returns the boxed value as is; unboxing it to int without a null check throws
         * NullPointerException for the entry point.
         */
        public Integer getPano_index() {
            return pano_index;
        }

        public CacheBean getCache() {
            return cache;
        }

        public InitialBean getInitial() {
            return initial;
        }

        @Keep
        public static class CacheBean {
            private PanoramaBean panorama;

            public PanoramaBean getPanorama() {
                return panorama;
            }

            @Keep
            public static class PanoramaBean {
                private List<ListBean> list;//每个点位的六面图

                public List<ListBean> getList() {
                    return list;
                }

                /**
                 * Six image strings for one point, one per face direction.
                 */
                @Keep
                public static class ListBean {
                    private String left;
                    private String right;
                    private String back;
                    private String front;
                    private String up;
                    private String down;

                    public String getLeft() {
                        return left;
                    }

                    public String getRight() {
                        return right;
                    }

                    public String getBack() {
                        return back;
                    }

                    public String getFront() {
                        return front;
                    }

                    public String getUp() {
                        return up;
                    }

                    public String getDown() {
                        return down;
                    }
                }
            }
        }

        @Keep
        public static class InitialBean {
            private QuaternionBean quaternion;
            private double latitude;
            private double longitude;
            private int fov;
            /**
             * A List of boxed Doubles whose length nothing in this class checks.
             */
            private List<Double> position;

            public QuaternionBean getQuaternion() {
                return quaternion;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public int getFov() {
                return fov;
            }

            public List<Double> getPosition() {
                return position;
            }

            @Keep
            public static class QuaternionBean {
                private double x;
                private double y;
                private double z;
                private double w;

                public double getX() {
                    return x;
                }

                public double getY() {
                    return y;
                }

                public double getZ() {
                    return z;
                }

                public double getW() {
                    return w;
                }
            }
        }
    }
}
