/*
 * Process-wide registry of presenters keyed by name, reached through the lazily created sInstance.
 * getPresenter with the create flag looks a presenter up and, when it is absent, builds one by
 * reflection, registers it, gives it the factory's context and calls init. setContext on the
 * factory should run before any presenter is created, because each new presenter copies whatever
 * context the factory holds at that moment.
 */
package com.bralalor.diag.p.impl;

import android.content.Context;

import com.velrezo.diaglogging.LogManager;
import com.velrezo.diaglogging.Logger;
import com.bralalor.diag.p.IP;

import java.util.HashMap;

public class PFactory {
    private static Logger logger = LogManager.getLogger(PFactory.class);
    public static PFactory sInstance;

    private HashMap<String, IP> presentMap = new HashMap<String, IP>();

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static PFactory getInstance() {
        if (sInstance == null) {
            sInstance = new PFactory();
        }

        return sInstance;
    }

    /**
     * The first presenter stored under a name wins; later ones are not stored and are only traced.
     */
    public void addPresent(String name, IP present) {
        if (!presentMap.containsKey(name)) {
            presentMap.put(name, present);
        } else {
            if (logger.isTraceEnabled()) {
                logger.trace("repeat to add Present to hash name =" + name);
            }

        }
    }

    public IP getPresenter(String name) {
        IP iP = presentMap.get(name);

        return iP;
    }

    public IP createPresenter(String clsName) {
        IP present = null;
        try {
            // Needs a public no-argument constructor; a class that is not an IP throws
            // ClassCastException here, and that exception is not caught.
            present = (IP) Class.forName(clsName).newInstance();
        } catch (ClassNotFoundException e) {
            logger.debug("ClassNotFoundException");
            return null;
        } catch (IllegalAccessException e) {
            logger.debug("IllegalAccessException:");
            return null;
        } catch (InstantiationException e) {
            logger.debug("InstantiationException");
            return null;
        }

        // If the name is already taken, the map keeps the earlier presenter, yet this new instance
        // is still initialized and returned.
        addPresent(clsName, present);

        // The context is set before init so that init can use it.
        present.setContext(getContext());
        present.init();

        return present;
    }

    public IP createPresenter(String name, String className) {
        IP present = null;
        try {
            present = (IP) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            logger.debug("ClassNotFoundException");
            return null;
        } catch (IllegalAccessException e) {
            logger.debug("IllegalAccessException:");
            return null;
        } catch (InstantiationException e) {
            logger.debug("InstantiationException");
            return null;
        }

        addPresent(name, present);

        present.setContext(getContext());
        present.init();

        return present;
    }


    public IP getPresenter(String name, boolean create) {
        IP present = this.getPresenter(name);
        // Here the name also serves as the class name, so only a fully qualified class name can be
        // created this way, such as DiagTesterAppP.class.getName().
        if ((create == true) && (present == null)) {
            present = this.createPresenter(name);
        }
        return present;
    }

    public IP getPresenter(String name, String clsName, boolean create) {
        IP present = this.getPresenter(name);
        if ((create == true) && (present == null)) {
            present = this.createPresenter(name, clsName);
        }
        return present;
    }

}
