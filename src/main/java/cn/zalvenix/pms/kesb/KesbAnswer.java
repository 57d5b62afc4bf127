/*
 * Fixes the answer payload type to a map from string keys to arbitrary objects.
 */
package cn.zalvenix.pms.kesb;

import java.util.Map;

public class KesbAnswer extends KesbGenericAnswer<Map<String, Object>> {
}
