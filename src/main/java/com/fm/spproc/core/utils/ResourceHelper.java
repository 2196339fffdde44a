/*
 * Loads images and other assets either from the classpath or, when the code is not running from a
 * jar, from build output folders on disk. getResourceAsInputStream uses isWorkInJarFiles to choose
 * the source. In development mode, getFileFromDiskOrResources walks a cached list of base folders
 * and falls back to the class loader when no folder holds the file. The image methods open a
 * stream through that path and close it once the image is decoded. One instance is shared through
 * a holder guarded by a lock.
 */
package com.fm.spproc.core.utils;

import com.fm.libcore4all.core.Model;
import com.fm.libcore4all.utils.CollectionUtilsFm;
import com.fm.libcore4all.utils.JavaSystemProps;
import com.fm.libcore4all.utils.StringUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ResourceHelper {

   // a leading slash is stripped before a class loader lookup
   private static final Character LEAD_SLASH = '/';

   public static final String ASSETS_ROOT = "app/assets/";
   public static final String IMAGES_ROOT = ASSETS_ROOT +"images/";

   /**
    * Sibling project folders whose lowercased name contains this text also contribute resource
    * folders.
    */
   private static final String DESKTOP_SUBPROJECTS_PART_NAME = "lib-desktop";
   private static final String PATH_TO_GRADLE_RESOURCES = "build/resources/main";
   private static final String PATH_TO_IDEA_RESOURCES = "out/production/resources";

   /**
    * Cache of the base folders searched in development mode. getResourcesPathsWhenDevelopMode
    * fills it once and guards it with the cache's own monitor.
    */
   private final Model<List<String>> resourcesBasePartsModel = new Model<>(new ArrayList<String>());

   private static final Model<ResourceHelper> resourcesHelperModel = new Model<>(null);

   /**
    * The instance is created under the holder's lock on the first call, and every later call
    * returns that same object.
    */
   public static ResourceHelper getInstance() {
      ResourceHelper result = null;
      synchronized (resourcesHelperModel) {
         result = resourcesHelperModel.getObject();

         if (result == null) {
            result = new ResourceHelper();
         }
         resourcesHelperModel.setObject(result);
      }

      return result;
   }

   private ResourceHelper() {

   }

   /**
    * In jar mode a missing resource gives null from the class loader rather than an exception. In
    * development mode the stream reads a file on disk. The caller owns the returned stream and
    * must close it.
    */
   public InputStream getResourceAsInputStream(String pathToResource) throws Throwable {
      InputStream result = null;
      if (isWorkInJarFiles()) {
         result = ResourceHelper.class.getClassLoader().getResourceAsStream(pathToResource);
      } else {
         result = getResourceAsInputStreamWhenDevelop(pathToResource);
      }
      return result;
   }

   /**
    * Expects the lookup to yield a file: URL, because File(URI) accepts only that kind of URL.
    */
   protected InputStream getResourceAsInputStreamWhenDevelop(String pathToResource) throws Throwable {
      URL url = getFileFromDiskOrResources(pathToResource);
      File resourcesAsFile = new File(url.toURI());
      return new FileInputStream(resourcesAsFile);
   }

   /**
    * Decodes the image with ImageIO. When size is given, it returns a smoothly scaled AWT copy, so
    * Dimension(16,16) yields a 16x16 image; a null size keeps the original dimensions. The stream
    * is already closed before scaling starts.
    */
   public Image getImageFromResource(Dimension size, String name) throws Throwable {
      String pathToResource = IMAGES_ROOT + name;
      Image image;
      try (InputStream inputStream = getResourceAsInputStream(pathToResource)) {
         image = ImageIO.read(inputStream);
      }
      if (size != null) {
         image = image.getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH);
      }

      return image;
   }

   /**
    * Prefixes the name with IMAGES_ROOT, so "logo.png" is read from "app/assets/images/logo.png".
    * The JavaFX Image is built while the stream is still open.
    */
   public javafx.scene.image.Image getImageFromResourceByName(String name) throws Throwable {
      String pathToResource = IMAGES_ROOT + name;
      try (InputStream inputStream = getResourceAsInputStream(pathToResource)) {
         return new javafx.scene.image.Image(inputStream);
      }
   }

   /**
    * Uses the given path as the full resource path and adds no IMAGES_ROOT prefix.
    */
   public javafx.scene.image.Image getImageFromResourceByPath(String pathsToImage) throws Throwable {
      try (InputStream inputStream = getResourceAsInputStream(pathsToImage)) {
         return new javafx.scene.image.Image(inputStream);
      }
   }


   /**
    * Checks case-insensitively whether the location of this class's code source ends in ".jar". A
    * location ending in ".JAR" therefore counts as jar mode, while a folder of compiled classes
    * does not.
    */
   public boolean isWorkInJarFiles() {
      return getClass()
          .getProtectionDomain()
          .getCodeSource()
          .getLocation()
          .toString()
          .toLowerCase()
          .endsWith(".jar");
   }

   /**
    * Builds the list only while the cache is empty. Because at least the two root-project entries
    * are always added, the list is built once and then reused.
    */
   private List<String> getResourcesPathsWhenDevelopMode() throws Throwable {
      List<String> result = null;
      synchronized (resourcesBasePartsModel) {
         result = resourcesBasePartsModel.getObject();


         if (CollectionUtilsFm.isEmpty(result)) {
            // The current directory serves as the project root. Both candidate folders are added
            // even when they do not exist, because existence is checked separately for each
            // resource.
            String rootProjectDir = JavaSystemProps.getInstance().getCurrentDir();
            result = new ArrayList<>();
            //перво-наперво ищем ресурсы от корня текущего проекта
            String gradleResourcesPath = new File(rootProjectDir, PATH_TO_GRADLE_RESOURCES).getCanonicalPath();
            result.add(gradleResourcesPath);
            String ideaResourcesPath = new File(rootProjectDir, PATH_TO_IDEA_RESOURCES).getCanonicalPath();
            result.add(ideaResourcesPath);

            //ищем от родителя всех проектов
            File[] dirs = new File(rootProjectDir).getParentFile().listFiles();

            List<File> dirsOnlyList = new ArrayList<>();
            for (File dir : dirs) {
               if (dir.isDirectory())
                  dirsOnlyList.add(dir);
            }

            // The two passes set the search order: every matching Gradle folder comes before every
            // matching IDE folder, so Gradle output wins when both hold the same resource.
            for (File dir : dirsOnlyList) {
               if (dir.getName().toLowerCase().contains(DESKTOP_SUBPROJECTS_PART_NAME)) {
                  String desktopGradleResourcesPath = new File(dir.getCanonicalPath(), PATH_TO_GRADLE_RESOURCES)
                      .getCanonicalPath();
                  result.add(desktopGradleResourcesPath);
               }
            }
            for (File dir : dirsOnlyList) {
               if (dir.getName().toLowerCase().contains(DESKTOP_SUBPROJECTS_PART_NAME)) {

                  String desktopIdeaResourcesPath = new File(dir.getCanonicalPath(), PATH_TO_IDEA_RESOURCES)
                      .getCanonicalPath();
                  result.add(desktopIdeaResourcesPath);

               }
            }

            resourcesBasePartsModel.setObject(result);
         }
      }
      return result;
   }

   /**
    * Class loader lookups take paths without a leading slash, so "/app/assets/x.png" becomes
    * "app/assets/x.png". A path with no leading slash is returned unchanged.
    */
   protected String correctResourcePathIfNeed(String resourcesPathIn) {
      String result = resourcesPathIn;

      if (!StringUtils.isEmpty(result) && LEAD_SLASH.equals(result.charAt(0))) {
         result = result.substring(1, result.length());
      }

      return result;
   }

   /**
    * Returns, as a file URL, the first existing file among the base folders in list order. If no
    * folder holds the file, it returns the class loader's URL, which is null when the resource is
    * not found there either.
    */
   public URL getFileFromDiskOrResources(String resourcePath) throws Throwable {
      URL urlResult = null;

      List<String> resourceBasePaths = getResourcesPathsWhenDevelopMode();

      File resourceAsFile = null;
      for (String startResPath : resourceBasePaths) {
         File fullResPath = new File(startResPath, resourcePath);
         if (fullResPath.exists()) {
            resourceAsFile = fullResPath;
            break;
         }
      }

      //проверяем ресурсы через загрузчик классов проекта
      if (resourceAsFile == null) {
         String resourcesPathCorrected = correctResourcePathIfNeed(resourcePath);
         urlResult = getClass().getClassLoader().getResource(resourcesPathCorrected);

      } else {
         urlResult = resourceAsFile.toURI().toURL();

      }

      return urlResult;
   }

}
