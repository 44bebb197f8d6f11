// Stand-in for the NGA ad SDK: hands out its one NGASDK.
package cn.sirius.nga;

public class NGASDKFactory {
    private static NGASDK sdk;

    public static NGASDK getNGASDK() {
        if (sdk == null) {
            sdk = new NGASDK();
        }
        return sdk;
    }
}
