/*
 * IOException with a fixed message; MainActivity answers it with the connection prompt.
 */
package net.selleren.megaverbes;

import java.io.IOException;

class NoConnectivityException extends IOException {
    @Override
    public String getMessage() {
        return "No connectivity exception";
    }

}
