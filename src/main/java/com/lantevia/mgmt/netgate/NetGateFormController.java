package com.lantevia.mgmt.netgate;

import sxul.Controller;
import sxul.View;

/**
 * Base for NetGate form panels that fetch their data when loadContent is called.
 */
public abstract class NetGateFormController extends Controller {
    public NetGateFormController() {
    }

    public NetGateFormController(View view) {
        super(view);
    }

    public abstract void loadContent();
}
