// Stands in for the phone's WMA API (javax.wireless.messaging, JSR 120), written from the game's calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
