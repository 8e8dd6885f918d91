/*
 * Base for tagged handlers: each one receives Unity text through OnUnityMessage and replies
 * through the shared Unity2Android, which prefixes the handler's tag.
 */
package com.Elrotec.AndroidLibrary;

abstract public class UnityInteractive
{
    public int m_tag;
    protected Unity2Android m_unity2Android;
    public UnityInteractive(int tag,Unity2Android unity2Android)
    {
        m_tag=tag;
        m_unity2Android=unity2Android;
    }

    public abstract void OnUnityMessage(String msg);

    protected void CallUnity(String msg,String... func)
    {
        // Extra values are appended with spaces; for example, ("SetupFinish","0") sends
        // "SetupFinish 0".
        if(func!=null&&func.length>0)
        {
            for(String value:func)
            {
                msg+=(" "+value);
            }
        }
        m_unity2Android.CallUnity(m_tag,msg);
    }

    protected void ShowAndroidLog(String msg)
    {
        m_unity2Android.ShowLog(msg);
    }
}
