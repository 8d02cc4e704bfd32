/*
 * Lists the connection types the app tracks, each with a fixed integer code for converting to and
 * from ints.
 */
package com.zalterix.recommendstock.network;

public interface NetworkDefs {
    enum NetworkType {
        net_null(0),
        net_wifi(1),
        net_wap(2),
        net_unknow(3);

        private final int code;

        private NetworkType(int code) {
            this.code = code;
        }

        /**
         * Codes 0 to 3 map back to their constants. Any other code throws a RuntimeException.
         */
        public static NetworkType fromCode(int code) {
            switch (code) {
                case 0: return net_null;
                case 1: return net_wifi;
                case 2: return net_wap;
                case 3: return net_unknow;
                default: throw new RuntimeException("11");
            }
        }

        public int getCode() {
            return code;
        }
    }
}
