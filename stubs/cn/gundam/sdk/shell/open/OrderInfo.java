// Stand-in for the UC game SDK: the order that a pay event is about.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
}
