/*
 * Plain data holder for one error entry; Gson fills its public fields by name from the error codes
 * JSON, and subclasses wrap an instance to add behaviour.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

public class ErrorCode {


    public boolean isModal;
    public String errorTitle;
    public String errorMessage;
    public boolean logError;
    public String description;
    public String logMessageTemplate;
    public boolean notifyUser;

    public String toString() {
        return "ErrorCode [isModal=" + isModal + ", errorTitle=" + errorTitle + ", errorMessage=" + errorMessage
                + ", logError=" + logError + ", description=" + description
                + ", logMessageTemplate=" + logMessageTemplate
                + ", notifyUser=" + notifyUser + "]";
    }



    /**
     * The base message is errorMessage alone; DefaultErrorCode overrides this to put the title
     * first.
     */
    public String makeMessage() {

        return this.errorMessage;
    }



}
