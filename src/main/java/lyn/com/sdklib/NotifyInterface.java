package lyn.com.sdklib;

/**
 * Takes Unity's commands for the SDK core: JSON of the form {"cmd":N,"data":...}.
 */
public interface NotifyInterface {

    void U3dToSdk(String json);
}
