/*
 * Converts a value to BigDecimal, e.g. " 0.5 " gives 0.5 and "  " gives 0. Text that is not a
 * number throws NumberFormatException.
 */
package kd.occ.ocococ.common.util;

import java.math.BigDecimal;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 转换为数值：null 或空文本为 0，BigDecimal 原样返回，其余按其文本解析
     */
    public static BigDecimal formatObjectToDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
