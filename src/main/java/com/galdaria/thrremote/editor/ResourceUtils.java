/*
 * Resolves an icon name plus a catalog name to an Android drawable resource ID for the shared
 * editor code. The "catalog" set returns white variants and the "editor" set returns the plain
 * ones, both keyed by the same fourteen names. Unknown names or catalogs fall through to null. In
 * the editor set, hall and plate reverb switch to acoustic variants when isConnectedToTHRAcoustic
 * reports that device.
 */
package com.galdaria.thrremote.editor;

import com.galdaria.androidcommon.app.ProductIDs;
import com.galdaria.androidcommon.interfaces.AppSpecificResourceUtilsInterface;
import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.thrremote.R;

public class ResourceUtils implements AppSpecificResourceUtilsInterface {
    @Override
    public Integer resourceIDForAssetCatalogIconName(String iconName, String catalog) {

        if (catalog.equals("catalog")) {
            switch (iconName) {
                case "TremoloIcon":
                    return R.drawable.icon_effect_tremolo_white;
                case "ChorusIcon":
                    return R.drawable.icon_effect_chorus_white;
                case "FlangerIcon":
                    return R.drawable.icon_effect_flanger_white;
                case "PhaserIcon":
                    return R.drawable.icon_effect_phaser_white;
                // Names ending in White map to white drawables only in this catalog; the editor
                // block uses the same names for its non-white drawables.
                case "TwoSpeakerCabWhite":
                    return R.drawable.icon_cab_two_speaker_white;
                case "FourSpeakerCabWhite":
                    return R.drawable.icon_cab_four_speaker_white;
                case "OneSpeakerCabWhite":
                    return R.drawable.icon_cab_one_speaker_white;
                case "BypassCabWhite":
                    return R.drawable.icon_cab_four_speaker_bypass_white;
                case "SpringReverbIcon":
                    return R.drawable.icon_reverb_spring_white;
                case "RoomReverbIcon":
                    return R.drawable.icon_reverb_room_white;
                case "HallReverbIcon":
                    return R.drawable.icon_reverb_hall_white;
                case "PlateReverbIcon":
                    return R.drawable.icon_reverb_plate_white;
                case "EchoIcon":
                    return R.drawable.icon_delay_echo_white;
                case "DigitalDelayIcon":
                    return R.drawable.icon_delay_digital_white;
            }
        }
        else if (catalog.equals("editor")) {
            switch (iconName) {
                case "TremoloIcon":
                    return R.drawable.icon_effect_tremolo;
                case "ChorusIcon":
                    return R.drawable.icon_effect_chorus;
                case "FlangerIcon":
                    return R.drawable.icon_effect_flanger;
                case "PhaserIcon":
                    return R.drawable.icon_effect_phaser;
                case "TwoSpeakerCabWhite":
                    return R.drawable.icon_cab_two_speaker;
                case "FourSpeakerCabWhite":
                    return R.drawable.icon_cab_four_speaker;
                case "OneSpeakerCabWhite":
                    return R.drawable.icon_cab_one_speaker;
                case "BypassCabWhite":
                    return R.drawable.icon_cab_four_speaker_bypass;
                case "SpringReverbIcon":
                    return R.drawable.icon_reverb_spring;
                case "RoomReverbIcon":
                    return R.drawable.icon_reverb_room;
                case "HallReverbIcon":
                    // Evaluated on each call, so the choice follows the current connection state.
                    return (isConnectedToTHRAcoustic() ? R.drawable.icon_reverb_hall_acoustic : R.drawable.icon_reverb_hall);
                case "PlateReverbIcon":
                    return (isConnectedToTHRAcoustic() ? R.drawable.icon_reverb_plate_acoustic : R.drawable.icon_reverb_plate);
                case "EchoIcon":
                    return R.drawable.icon_delay_echo;
                case "DigitalDelayIcon":
                    return R.drawable.icon_delay_digital;
            }
        }

        // Reached for an unmatched name in either block, or for a catalog other than the two
        // handled.
        return null;
    }

    /**
     * Compares the live device ID when a device is connected, and otherwise the last connected ID,
     * so icons still follow the most recent device while disconnected.
     */
    private Boolean isConnectedToTHRAcoustic() {

        if (EngineInterfaceUtils.Companion.isConnectedToDevice()) {
            return EngineInterfaceUtils.Companion.getConnectedDeviceID() == ProductIDs.Companion.getTHRII30Acoustic();
        }

        return EngineInterfaceUtils.Companion.getLastConnectedDeviceID() == ProductIDs.Companion.getTHRII30Acoustic();
    }
}
