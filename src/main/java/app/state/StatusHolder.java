/*
 * Holds a mutable pair made of an integer state code and a text. The text can be given at
 * construction or set later.
 */
package app.state;

public class StatusHolder {

    /**
     * The state field is a plain int and starts at 0, which equals IDLE, not NONE.
     */
    public static final int NONE = -1;
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;

    private int state;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public StatusHolder() {
    }

    public StatusHolder(String status) {
        this.text = status;
    }
}
