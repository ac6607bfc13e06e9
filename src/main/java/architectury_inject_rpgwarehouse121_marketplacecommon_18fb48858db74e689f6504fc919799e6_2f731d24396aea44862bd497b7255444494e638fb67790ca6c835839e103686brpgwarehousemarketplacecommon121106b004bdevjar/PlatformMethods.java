/*
 * Reports which mod loader this build targets: getCurrentTarget always returns the fixed string
 * "neoforge".
 */
package architectury_inject_rpgwarehouse121_marketplacecommon_18fb48858db74e689f6504fc919799e6_2f731d24396aea44862bd497b7255444494e638fb67790ca6c835839e103686brpgwarehousemarketplacecommon121106b004bdevjar;

public final class PlatformMethods {
    public static java.lang.String getCurrentTarget() {
        return "neoforge";
    }
}
