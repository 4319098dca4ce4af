/*
 * Copies the resultStatus and result entries out of a payment result map; a null map or a missing
 * key leaves the field null.
 */
package com.welvitro.fresh.payutils;

import java.util.Map;

/**
 * 支付宝PayTask.payV2返回结果：resultStatus为"9000"表示支付成功
 */
public class ALiPayResult {
    private final String resultStatus;
    private final String result;

    public ALiPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        result = rawResult == null ? null : rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
