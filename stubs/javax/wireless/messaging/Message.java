// Stands in for the phone's Wireless Messaging API (JSR 120), which no registry serves: only what
// the game calls.
package javax.wireless.messaging;

/**
 * JSR 120's Message also declares getAddress and getTimestamp; this stub has neither.
 */
public interface Message
{
    void setAddress(String address);
}
