/*
 * Gives push errors their own type, passing the numeric id and message straight to ErrorModel.
 */
package com.oblazo.android.push.models;

import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ErrorModel;

/**
 * An error of the push SDK.
 */
public class PushErrorModel extends ErrorModel {

    public PushErrorModel(int errorId, ErrorMessage errorMessage) {
        super(errorId, errorMessage);
    }
}
