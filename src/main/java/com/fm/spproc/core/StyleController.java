/*
 * A singleton that tracks stylesheets and the scenes it created. addNewStyleClass resolves a
 * classpath path once and records its URL under the instance lock. Then, outside the lock, it
 * queues adding that URL on the FX thread to a snapshot of the known scenes. createNewScene gives
 * a new scene every URL so far and remembers it. The lock guards the three collections.
 */
package com.fm.spproc.core;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.core.interfaces.IAppLogger;
import com.fm.spproc.core.utils.JavaFxUtilsIV;
import com.fm.spproc.desktop.provider.Provider;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * All stylesheets are global: every registered sheet goes to every scene made here, a sheet
 * registered later included. Nothing here throws.
 */
public class StyleController {
    private static final String TAG = StyleController.class.getSimpleName();

    private static final Model<StyleController> styleControllerModel = new Model<>(null);

    // Registered classpath paths, in order of registration, each once.
    private final Set<String> stylePaths = new LinkedHashSet<>();
    // The resolved URLs of those sheets, in the same order.
    private final List<String> styleUrls = new ArrayList<>();
    private final List<Scene> scenes = new ArrayList<>();

    public static StyleController getInstance() {
        StyleController result = null;
        synchronized (styleControllerModel) {
            result = styleControllerModel.getObject();
            if (result == null) {
                result = new StyleController();
                styleControllerModel.setObject(result);
            }
        }
        return result;
    }

    private StyleController() {
    }

    /**
     * Registers a classpath path such as "/app/styles/x.css" once and adds it to every scene
     * already made (on the FX thread). A path that is not found is logged and skipped.
     */
    public void addNewStyleClass(String classpathPath) {
        try {
            final String url;
            final List<Scene> scenesToUpdate;
            synchronized (this) {
                // add returns false for a path already seen; the path stays recorded even when the
                // lookup below fails, so a missing sheet is logged once and never retried.
                if (classpathPath == null || !stylePaths.add(classpathPath)) {
                    return;
                }
                // With a leading slash the path resolves from the classpath root; without one it
                // resolves against this class's package.
                URL resource = StyleController.class.getResource(classpathPath);
                if (resource == null) {
                    logError("stylesheet not found: " + classpathPath, null);
                    return;
                }
                url = resource.toExternalForm();
                styleUrls.add(url);
                // Taken in the same locked block as the URL append, so the FX task works on a
                // snapshot without holding the lock.
                scenesToUpdate = new ArrayList<>(scenes);
            }
            if (!scenesToUpdate.isEmpty()) {
                JavaFxUtilsIV.getInstance().publishInMainThreadAsSafe(() -> {
                    for (Scene scene : scenesToUpdate) {
                        // Guards against adding the same sheet twice to one scene.
                        if (!scene.getStylesheets().contains(url)) {
                            scene.getStylesheets().add(url);
                        }
                    }
                });
            }
        } catch (Throwable ex) {
            logError("", ex);
        }
    }

    /**
     * Called on the FX thread: a new scene with every registered sheet, remembered for sheets
     * registered later.
     */
    public Scene createNewScene(Parent root) {
        Scene scene = new Scene(root);
        synchronized (this) {
            // Because this runs under the lock, a concurrent addNewStyleClass reaches this scene
            // exactly once: either its URL is already in styleUrls, or this scene is in its
            // snapshot.
            scene.getStylesheets().addAll(styleUrls);
            scenes.add(scene);
        }
        return scene;
    }

    /**
     * Forgets a scene (for example a temporary measuring one). Any thread.
     */
    public void deleteSceneFromList(Scene scene) {
        synchronized (this) {
            // Removal uses Scene equality; a scene never removed stays listed and keeps receiving
            // sheets registered later.
            scenes.remove(scene);
        }
    }

    private void logError(String message, Throwable ex) {
        IAppLogger logger = Provider.getAppLogger();
        if (logger != null) {
            logger.logError(TAG, message, ex);
        }
    }
}
