/*
 * Stand-in for the maker's app shell: a module that replaces a tab's page.
 */
package vip.qfq.component.navigation;

public interface IQfqModule {
}
