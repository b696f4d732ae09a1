// Stand-in for firebase-components' ComponentFactory: builds a component from the container.
package b1;

public interface e_2 {
    Object c(t1.s_2 container);
}
