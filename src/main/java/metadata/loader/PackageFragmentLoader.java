/*
 * Declares a loader contract in which every method takes a ModuleContext and a NameLookup. Some
 * methods return lists of class names, subpackages or package fragments, and others fill
 * collections the caller supplies with constructors, functions, properties or fragments. A
 * singleton Companion, reached through the companion constant, holds one AnnotationsHolder.
 */
package metadata.loader;

import java.util.Collection;
import java.util.List;

import kotlin.collections.q_2;

import collector.ContextCollector;
import lookup.NameLookup;
import modules.ModuleContext;

public interface PackageFragmentLoader {

 List getClassNames(ModuleContext moduleSource, NameLookup sink);

 void collectConstructors(ModuleContext moduleSource, NameLookup sink, ContextCollector functions, Collection candidates);

 void collectFunctions(ModuleContext moduleSource, NameLookup sink, ContextCollector functions, Collection candidates);

 void collectProperties(ModuleContext moduleSource, NameLookup sink, ContextCollector properties, List candidates);

 void loadFragments(ModuleContext moduleSource, NameLookup sink, List results);

 List getSubpackages(ModuleContext moduleSource, NameLookup sink);

 List getPackageFragments(ModuleContext moduleSource, NameLookup fqName);

 PackageFragmentLoader.Companion companion = PackageFragmentLoader.Companion.INSTANCE;

 final public static class Companion {
  static final Companion INSTANCE = new Companion();
  /**
   * This is built once when the class loads and returned by getEmpty on every call, so all callers
   * share one instance.
   */
  private final static AnnotationsHolder EMPTY = new AnnotationsHolder(q_2.j());

  private Companion() {}

  public final AnnotationsHolder getEmpty() {
   return EMPTY;
  }
 }
}
