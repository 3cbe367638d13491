// Stand-in for the camera barcode-scanner library's preview view (the library drives a camera
// device and can't be had here). It opens no camera: it is an empty view that keeps the result
// handler and whether the preview is started, so no code is ever scanned through it.
package barcode.scanner.core.view;

import android.content.Context;
import android.widget.FrameLayout;

public class CameraScannerView extends FrameLayout {

    private ScanCallback resultHandler;
    private boolean started;

    public CameraScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ScanCallback resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        started = true;
    }

    public void stopCamera() {
        started = false;
    }
}
