// Stand-in for the camera barcode-scanner library's result callback (the library drives a camera
// device and can't be had here). Receives each decoded code.
package barcode.scanner.core.view;

import com.google.zxing.Result;

public interface ScanCallback {
    void onScanResult(Result rawResult);
}
