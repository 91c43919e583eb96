/*
 * Contract for hosts that expose the IMumlaService and let fragments register or unregister with
 * them.
 */
package com.cynero.truk.util;

import com.cynero.truk.service.IMumlaService;

public interface HumlaServiceProvider {
    IMumlaService getService();
    void addServiceFragment(HumlaServiceFragment fragment);
    void removeServiceFragment(HumlaServiceFragment fragment);
}
