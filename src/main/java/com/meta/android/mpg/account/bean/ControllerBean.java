/*
 * Parses a server response with Gson and decides from it whether real-name verification is
 * required. isNeedRealName needs a successful base response and non-null data. DataBean.check then
 * picks the first result with the fixed real-name key, ResultsBean.check needs isHit equal to 1,
 * and ParamsBean.check needs need_real_name equal to "1" and the host package not appearing in
 * white_list. Any failed step yields false, so absent or partial data skips the check rather than
 * demanding it.
 */
package com.meta.android.mpg.account.bean;

import app.intermodal.context.SdkContext;
import app.intermodal.util.Logger;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

public class ControllerBean extends BaseResponse {

    private static final String TAG = ControllerBean.class.getSimpleName();

    /**
     * Gson leaves this null when the response has no "data" member, which isNeedRealName treats as
     * no check needed.
     */
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * @return 需要实名校验返回true
     * 不需要校验返回false
     */
    public boolean isNeedRealName() {
        Logger.debug(TAG, "isNeedRealName", this);
        // Both the base success flag and the data block are required; a successful response
        // without data logs the skip below and returns false.
        if (isSuccess() && data != null) {
            return data.check();
        }

        Logger.debug(TAG, "check bean data error 跳过检测");
        return false;
    }

    @Override
    public String toString() {
        return "ControllerBean{" +
                "msg=" + getReturnMsg() +
                "code=" + getReturnCode() +
                "data=" + data +
                '}';
    }

    public static class DataBean {

        @SerializedName("results")
        private List<ResultsBean> results;

        /**
         * Only the first result whose key equals the real-name key is evaluated. A later entry
         * with the same key is never looked at, and a list with no such key gives false.
         */
        public boolean check() {
            Logger.debug(TAG, "check results");
            for (ResultsBean result : results) {
                String key = result.key;
                if ("key_lock_real_name_biz_2".equals(key)) {
                    Logger.debug(TAG, "key 命中", key);
                    return result.check();
                }
            }
            return false;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "results=" + results +
                    '}';
        }

        public static class ResultsBean {
            @SerializedName("key")
            private String key;
            @SerializedName("isHit")
            private int isHit;
            @SerializedName("params")
            private ParamsBean params;

            /**
             * Repeats the key test from DataBean.check, so any other entry returns false. With the
             * key and isHit 1 the answer comes from params, while isHit 0 or 2 gives false without
             * reading params.
             */
            public boolean check() {
                Logger.debug(TAG, "check isHit", isHit, key);
                boolean result = false;
                if ("key_lock_real_name_biz_2".equals(key)) {
                    if (isHit == 1) {

                        Logger.debug(TAG, "key 命中 isHit =", isHit,
                                "继续检测 needRealName and whiteList");
                        result = params.check();
                    }
                }

                return result;
            }

            public int getIsHit() {
                return isHit;
            }

            public String getKey() {
                return key;
            }

            public ParamsBean getParams() {
                return params;
            }

            public void setIsHit(int isHit) {
                this.isHit = isHit;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public void setParams(ParamsBean params) {
                this.params = params;
            }

            @Override
            public String toString() {
                return "ResultsBean{" +
                        "key='" + key + '\'' +
                        ", isHit=" + isHit +
                        ", params=" + params +
                        '}';
            }

            public static class ParamsBean {
                @SerializedName("white_list")
                private String whiteList;
                @SerializedName("need_real_name")
                private String needRealName;
                @SerializedName("configId")
                private String configId;

                public boolean check() {
                    Logger.debug(TAG, "check needRealName whiteList", needRealName, whiteList);
                    // Starts true only for the exact string "1"; "0", "true" or null give false. A
                    // required check is then cancelled when the host package name appears anywhere
                    // in white_list as a substring, so with white_list "com.a.game,com.b.game" and
                    // package com.b.game the result is false.
                    boolean result = "1".equals(needRealName);
                    if (result && whiteList.contains(SdkContext.getInstance().getPackageName())) {
                        Logger.debug(TAG, "跳过检测");
                        result = false;
                    } else if (result) {
                        Logger.debug(TAG, "需要检测");
                        result = true;
                    }
                    return result;
                }

                public String getConfigId() {
                    return configId;
                }

                public String getNeedRealName() {
                    return needRealName;
                }

                public String getWhiteList() {
                    return whiteList;
                }

                public void setConfigId(String configId) {
                    this.configId = configId;
                }

                public void setNeedRealName(String needRealName) {
                    this.needRealName = needRealName;
                }

                public void setWhiteList(String whiteList) {
                    this.whiteList = whiteList;
                }

                @Override
                public String toString() {
                    return "ParamsBean{" +
                            "white_list='" + whiteList + '\'' +
                            ", need_real_name='" + needRealName + '\'' +
                            ", configId='" + configId + '\'' +
                            '}';
                }
            }
        }
    }
}
