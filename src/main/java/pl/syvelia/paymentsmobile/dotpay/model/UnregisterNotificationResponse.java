/*
 * Response data for unregistering a notification, with a description, status, numeric motion
 * status and Id. It has getters but no setters, and toString labels itself
 * PostNotificationResponse and prints description as brandName.
 */
package pl.syvelia.paymentsmobile.dotpay.model;

public class UnregisterNotificationResponse {


    private String description;
    private String status;
    private int motion_status;
    /**
     * Has no getter; it appears only in toString.
     */
    private Long Id;


    public UnregisterNotificationResponse() {

    }

    public String getDescription() {
        return description;
    }

    public int getMotion_status() {
        return motion_status;
    }

    public String getStatus() {
        return status;
    }


    @Override
    public String toString() {
        return "PostNotificationResponse{" +
                "Id=" + Id +
                ", status='" + status + '\'' +
                ", motion_status=" + motion_status +
                ", brandName='" + description + '\'' +
                '}';
    }
}
