/*
 * Listener with two callbacks: one takes a URL string, the other a Long count.
 */
package callback;

public interface FlyTextListener {

    public void flyTextshowCharge(String url);

    public void flyTextupdateGiftGoldBean(Long num);
}
