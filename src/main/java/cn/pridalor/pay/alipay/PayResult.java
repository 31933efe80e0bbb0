package cn.pridalor.pay.alipay;

import java.util.Map;

/**
 * Alipay's answer to payV2, kept as its three parts for Unity.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }
}
