/*
 * A Component that exposes its Scope through getScope.
 */
package scope;

import components.Component;

import scopes.Scope;

public interface ScopeProvider extends Component {
    Scope getScope();
}
