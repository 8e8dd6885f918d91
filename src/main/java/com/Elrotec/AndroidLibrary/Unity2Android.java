/*
 * Connects Unity to the Java handlers in both directions. Unity calls OnUnityMessage with a tag
 * and text, which is routed to the UnityInteractive registered under that tag. Handlers reply
 * through CallUnity, which sends "tag:text" to one Unity GameObject method by reflection on
 * UnityPlayer. Init must set that object and method name before replies can reach Unity. The Unity
 * activity is looked up on first use and then cached, for billing and for toasts.
 */
package com.Elrotec.AndroidLibrary;

import android.app.Activity;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Unity2Android
{
    private String _gameObjectName;
    private String _functionName;
    private Activity _unityActivity;
    /**
     * Handlers are keyed by tag, so a second handler with the same tag replaces the first.
     */
    private HashMap<Integer,UnityInteractive> _unityInteractiveMap=new HashMap<Integer, UnityInteractive>();

    public void Init(String gameObjectName,String functionName)
    {
        _gameObjectName=gameObjectName;
        _functionName=functionName;
    }

    private void AddUnityInteractive(UnityInteractive unityInteractive)
    {
        _unityInteractiveMap.put(unityInteractive.m_tag,unityInteractive);
    }

    public Unity2Android()
    {
        // Billing is registered under tag 1, so Unity must send billing commands with tag 1, and
        // its replies come back prefixed "1:".
        AddUnityInteractive(new GoogleBilling(1, this));
    }

    public Activity GetUnityActivity()
    {
        // Read from UnityPlayer.currentActivity by reflection. If the class or field is missing,
        // the exception is swallowed, null is returned, and the lookup is tried again on the next
        // call.
        if(_unityActivity==null)
        {
            try {
                Class<?> klass=Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity=(Activity) klass.getDeclaredField("currentActivity").get(klass);
            } catch (ClassNotFoundException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (NoSuchFieldException ignored) {
            }
        }
        return _unityActivity;
    }

    public boolean CallUnity(int tag,String msg)
    {
        // For example, tag 1 and "GotGoods coin" becomes "1:GotGoods coin".
        return CallUnity(_gameObjectName,_functionName,tag+":"+msg);
    }

    private boolean CallUnity(String gameObjectName, String functionName, String msg)
    {
        try {
            Class<?> klass = Class.forName("com.unity3d.player.UnityPlayer");
            Method method=klass.getMethod("UnitySendMessage",String.class,String.class,String.class);
            // UnitySendMessage is called as a static method. A missing class or method, or an
            // exception thrown by the call, makes this return false instead of throwing.
            method.invoke(klass, gameObjectName, functionName, msg);
            return true;
        } catch (ClassNotFoundException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InvocationTargetException ignored) {
        }
        return false;
    }

    public boolean OnUnityMessage(int tag,String msg)
    {
        UnityInteractive unityInteractive=_unityInteractiveMap.get(tag);
        unityInteractive.OnUnityMessage(msg);
        return true;
    }

    public void ShowLog(String msg)
    {
        Toast.makeText(GetUnityActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
