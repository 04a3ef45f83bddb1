/*
 * Maps numeric status ids to state constants, each paired with a color resource, and looks a
 * constant up by id by scanning the constants in declaration order.
 */
package pl.syvelia.paymentsmobile.dotpay.enums;

import pl.syvelia.paymentsmobile.dotpay.R;

public enum StateType {
	COMPLETED(4, R.color.dpsdk_green),
	NEW(1, R.color.dpsdk_gray),
	PROCESSING(2, R.color.dpsdk_gray),
	REJECTED(3, R.color.dpsdk_red),
    PROCESSING_REALISATION_WAITING(2, R.color.dpsdk_gray),
    PROCESSING_REALISATION(2, R.color.dpsdk_gray);

    /**
     * Returns the first constant whose value equals id, so with the declared values 2 gives
     * PROCESSING and not either PROCESSING_REALISATION constant; an id with no match, such as 5,
     * returns null.
     */
    public static StateType getStatusById(int id) {
        for (StateType status : values()) {
            if (status.getValue() == id) {
                return status;
            }
        }
        return null;
    }

    private int colorRes;

    private int value;
    StateType(int value, int colorRes) {
        this.value = value;
        this.colorRes = colorRes;
    }
    public int getColorRes() {
        return colorRes;
    }
    public int getValue() {
        return value;
    }
    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }
    public void setValue(int value) {
        this.value = value;
    }

}
