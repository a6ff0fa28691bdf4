package app.login.util;

import android.text.TextUtils;

public class ParseUtils {

  /**
   * 将字符串解析为整数
   *
   * @param value 字符串值
   * @return 解析后的整数，解析失败则返回 0
   */
  public static int parseIntOrZero(String value) {
    // null, "", "abc" and "2147483648" (too large for an int) all return 0, so a failure cannot be
    // told apart from a real "0".
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * 将 null 或空字符串转换为空字符串，非空字符串保留
   *
   * @param value 原始字符串
   * @return 处理后的字符串（null 或空字符串返回 ""）
   */
  public static String nonNullString(String value) {
    return TextUtils.isEmpty(value) ? "" : value;
  }
}
