/*
 * Calls one KESB service and prints each row of its answer.
 *
 * Usage: java -cp <classes and dependencies> examples/KesbExample.java <kesb-url> <serviceId> [key=value ...]
 */

import cn.zalvenix.pms.kesb.KesbClient;
import cn.zalvenix.pms.kesb.KesbException;
import cn.zalvenix.pms.kesb.KesbParam;

import java.util.Map;

public class KesbExample {
    public static void main(String[] args) throws Exception {
        // args[0] is the bus URL and args[1] the service id, so running with fewer than two
        // arguments fails with ArrayIndexOutOfBoundsException.
        KesbClient client = new KesbClient(args[0]);
        KesbParam param = new KesbParam();
        for (int i = 2; i < args.length; i++) {
            // A limit of 2 splits at the first '=' only, so note=a=b gives the value "a=b", and an
            // argument without '=' is sent with an empty value.
            String[] pair = args[i].split("=", 2);
            param.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        try {
            for (Map<String, String> row : client.requestList(args[1], param)) {
                System.out.println(row);
            }
        } catch (KesbException e) {
            System.err.println("KESB error " + e.getCode() + ": " + e.getMessage());
            System.exit(1);
        }
    }
}
