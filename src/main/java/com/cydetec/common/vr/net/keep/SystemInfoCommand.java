/*
 * Builds the system-status message that the keep-alive connection uploads, as a SystemInfoCommand
 * whose inherited header fields are filled in at build time and whose payload is a DataBean tree.
 * Callers chain builders bottom-up: they create NetTypeBean, NetQualityBean, BatteryBean and
 * MemoryBean through their own builders, pass them to DataBean.Builder, and then hand the built
 * DataBean and an event name to SystemInfoCommand.Builder. Every builder only stores references,
 * and build() copies them into a new object, so nested beans are shared, not duplicated. Each
 * class carries @Keep, so code shrinking leaves these classes and their field names in place.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

/**
 * 命令类
 *
 */
@Keep
public class SystemInfoCommand extends BaseCommand {

    /**
     * Payload of the upload; stays null when the builder's data(...) was never called.
     */
    private DataBean data;

    /**
     * Private so that instances come only from Builder.build(); command, event, client_time,
     * source and connection_id are assigned here without declarations, so they are fields
     * inherited from BaseCommand.
     */
    private SystemInfoCommand(Builder builder) {
        // The command code is fixed for this class, so the builder offers no way to change it.
        command = Command.UPLOAD_SYSTEM.getVal();
        event = builder.event;
        // The timestamp is read when build() runs, not when the builder was created, so building
        // twice from one builder gives two different client times.
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        // The connection id is read from the KeepAliveService singleton at build time, so the
        // command carries whatever connection is current at that moment.
        connection_id = KeepAliveService.getInstance().getConnectionId();
        setData(builder.data);
    }

    /**
     * The only way to get a Builder, because its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Mutable and not thread-safe; it can be reused, and each build() sees its current values.
     */
    @Keep
    public static final class Builder {
        private String event;
        private DataBean data;

        private Builder() {
        }

        /**
         * Free-form event name copied into the inherited event field; null if never set.
         */
        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(DataBean val) {
            data = val;
            return this;
        }

        /**
         * Each call makes a new command with a fresh timestamp and connection id, sharing the same
         * DataBean reference.
         */
        public SystemInfoCommand build() {
            return new SystemInfoCommand(this);
        }
    }

    /**
     * Groups the four measured sections and a create_connection string; any section left unset in
     * the builder stays null.
     */
    @Keep
    public static class DataBean {

        private NetTypeBean net_type;
        private NetQualityBean net_quality;
        private BatteryBean battery;
        private MemoryBean memory;
        private String create_connection;

        /**
         * Copies all five builder values through the public setters, so a later setter call on the
         * bean replaces what the builder supplied.
         */
        private DataBean(Builder builder) {
            setNet_type(builder.net_type);
            setNet_quality(builder.net_quality);
            setBattery(builder.battery);
            setMemory(builder.memory);
            setCreate_connection(builder.create_connection);
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public NetTypeBean getNet_type() {
            return net_type;
        }

        public void setNet_type(NetTypeBean net_type) {
            this.net_type = net_type;
        }

        public NetQualityBean getNet_quality() {
            return net_quality;
        }

        public void setNet_quality(NetQualityBean net_quality) {
            this.net_quality = net_quality;
        }

        public BatteryBean getBattery() {
            return battery;
        }

        public void setBattery(BatteryBean battery) {
            this.battery = battery;
        }

        public MemoryBean getMemory() {
            return memory;
        }

        public void setMemory(MemoryBean memory) {
            this.memory = memory;
        }

        public String getCreate_connection() {
            return create_connection;
        }

        public void setCreate_connection(String create_connection) {
            this.create_connection = create_connection;
        }

        /**
         * Holds the pending values for DataBean; unset fields stay null.
         */
        @Keep
        public static final class Builder {
            private NetTypeBean net_type;
            private NetQualityBean net_quality;
            private BatteryBean battery;
            private MemoryBean memory;
            private String create_connection;

            private Builder() {
            }

            public Builder net_type(NetTypeBean val) {
                net_type = val;
                return this;
            }

            public Builder net_quality(NetQualityBean val) {
                net_quality = val;
                return this;
            }

            public Builder battery(BatteryBean val) {
                battery = val;
                return this;
            }

            public Builder memory(MemoryBean val) {
                memory = val;
                return this;
            }

            public Builder create_connection(String val) {
                create_connection = val;
                return this;
            }

            /**
             * Returns a new DataBean per call; the nested beans are passed by reference, so two
             * DataBeans built from one builder share them.
             */
            public DataBean build() {
                return new DataBean(this);
            }
        }

        /**
         * Network type as a string plus an ExtraBean.
         */
        @Keep
        public static class NetTypeBean {

            private String type;
            private ExtraBean extra;

            private NetTypeBean(Builder builder) {
                setType(builder.type);
                setExtra(builder.extra);
            }

            public static Builder newBuilder() {
                return new Builder();
            }


            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public ExtraBean getExtra() {
                return extra;
            }

            public void setExtra(ExtraBean extra) {
                this.extra = extra;
            }

            @Keep
            public static final class Builder {
                private String type;
                private ExtraBean extra;


                private Builder() {
                }

                public Builder type(String val) {
                    type = val;
                    return this;
                }

                public Builder extra(ExtraBean val) {
                    extra = val;
                    return this;
                }

                public NetTypeBean build() {
                    return new NetTypeBean(this);
                }
            }

            /**
             * Declares no fields, so an instance adds an empty object to the payload.
             */
            @Keep
            public static class ExtraBean {

            }
        }

        /**
         * Network quality as a numeric score plus an ExtraBeanX.
         */
        @Keep
        public static class NetQualityBean {

            /**
             * Defaults to 0.0 when the builder's score(...) is not called, which cannot be told
             * apart from a measured 0.0.
             */
            private double score;
            private ExtraBeanX extra;

            private NetQualityBean(Builder builder) {
                setScore(builder.score);
                setExtra(builder.extra);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public double getScore() {
                return score;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public ExtraBeanX getExtra() {
                return extra;
            }

            public void setExtra(ExtraBeanX extra) {
                this.extra = extra;
            }

            /**
             * The only extra type here with a field and a public constructor; ext is set once
             * there and has no getter or setter.
             */
            @Keep
            public static class ExtraBeanX {

                private String ext;

                public ExtraBeanX(String ext) {
                    this.ext = ext;
                }
            }

            @Keep
            public static final class Builder {
                private double score;
                private ExtraBeanX extra;

                private Builder() {
                }

                public Builder score(double val) {
                    score = val;
                    return this;
                }

                public Builder extra(ExtraBeanX val) {
                    extra = val;
                    return this;
                }

                public NetQualityBean build() {
                    return new NetQualityBean(this);
                }
            }
        }

        /**
         * Battery section holding an int leave plus an ExtraBeanXX.
         */
        @Keep
        public static class BatteryBean {

            /**
             * Primitive, so an unset builder value gives 0 rather than null.
             */
            private int leave;
            private ExtraBeanXX extra;

            private BatteryBean(Builder builder) {
                setLeave(builder.leave);
                setExtra(builder.extra);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public int getLeave() {
                return leave;
            }

            public void setLeave(int leave) {
                this.leave = leave;
            }

            public ExtraBeanXX getExtra() {
                return extra;
            }

            public void setExtra(ExtraBeanXX extra) {
                this.extra = extra;
            }

            /**
             * Declares no fields.
             */
            @Keep
            public static class ExtraBeanXX {

            }

            @Keep
            public static final class Builder {
                private int leave;
                private ExtraBeanXX extra;

                private Builder() {
                }

                public Builder leave(int val) {
                    leave = val;
                    return this;
                }

                public Builder extra(ExtraBeanXX val) {
                    extra = val;
                    return this;
                }

                public BatteryBean build() {
                    return new BatteryBean(this);
                }
            }
        }

        /**
         * Memory section; leave is a String here, unlike BatteryBean where leave is an int.
         */
        @Keep
        public static class MemoryBean {

            private String leave;

            private ExtraBeanXXX extra;
            /**
             * Primitive double, 0.0 when the builder's used(...) is not called.
             */
            private double used;

            /**
             * Copies leave, extra and used from the builder; none depends on another, so their
             * order does not matter.
             */
            private MemoryBean(Builder builder) {
                setLeave(builder.leave);
                setExtra(builder.extra);
                setUsed(builder.used);
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public String getLeave() {
                return leave;
            }

            public double getUsed() {
                return used;
            }

            public void setLeave(String leave) {
                this.leave = leave;
            }

            public ExtraBeanXXX getExtra() {
                return extra;
            }

            public void setExtra(ExtraBeanXXX extra) {
                this.extra = extra;
            }

            public void setUsed(double used) {
                this.used = used;
            }

            /**
             * Declares no fields.
             */
            @Keep
            public static class ExtraBeanXXX {

            }


            @Keep
            public static final class Builder {
                private String leave;
                private ExtraBeanXXX extra;
                private double used;

                private Builder() {
                }

                public Builder leave(String val) {
                    leave = val;
                    return this;
                }

                public Builder extra(ExtraBeanXXX val) {
                    extra = val;
                    return this;
                }

                /**
                 * Sets the value copied into MemoryBean.used on the next build().
                 */
                public Builder used(double val) {
                    used = val;
                    return this;
                }

                /**
                 * Each call returns a new MemoryBean built from the builder's current values.
                 */
                public MemoryBean build() {
                    return new MemoryBean(this);
                }
            }
        }
    }
}
