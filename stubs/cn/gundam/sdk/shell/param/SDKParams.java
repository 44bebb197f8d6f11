// Stand-in for the UC game SDK: named parameters of a call, printed as {name=value, ...}.
package cn.gundam.sdk.shell.param;

import java.util.LinkedHashMap;

public class SDKParams extends LinkedHashMap<String, Object> {
}
