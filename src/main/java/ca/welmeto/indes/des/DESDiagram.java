/*
 * Holds a DES model made of named blocks, the pipes joining them and the listener registered for
 * each pipe, all scheduling work on one shared engine. Blocks are added first, then joined through
 * the from-to-acceptingAny builder, which creates a pipe delivering to the target block and
 * records it on both ends. start starts every block in insertion order, and the single-input
 * blocks shown register themselves as listeners of their input pipes at that point. terminate
 * calls terminate on every pipe in the table and sets a flag.
 */
package ca.welmeto.indes.des;

import ca.welmeto.indes.Engine;
import ca.welmeto.indes.Event;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

/**
 * A discrete event simulation diagram
 *
 */
@Slf4j
public class DESDiagram<T> {

    @Getter
    private final String name;

    @Getter(AccessLevel.PROTECTED)
    private final Engine engine;

    /**
     * Keyed by block name; addBlock rejects a second block whose name is already present.
     */
    private Map<String, Block<T>> blocks = new LinkedHashMap();

    /**
     * Holds one cell per ordered pair of source and target blocks. Connecting the same pair again
     * replaces the cell, though both pipes stay in the blocks' own lists.
     */
    private Table<Block<T>, Block<T>, Pipe<T>> pipes = HashBasedTable.create();

    private Map<Pipe<T>, MayAcceptInput<T>> listeners = new LinkedHashMap<>();

    private AtomicBoolean hasBeenTerminated = new AtomicBoolean(false);

    private Map<String, ResourcePool<?>> resourcePools = new LinkedHashMap<>();


    public DESDiagram<T> addBlock(@NonNull Block<T> block) {
        if (blocks.containsKey(block.getName())) {
            throw new IllegalArgumentException("Block already registered with this DES diagram: " + block);
        }
        blocks.put(block.getName(), block);
        return this;
    }

    public Block<T> get(@NonNull String name) {
        return get(name, Block.class);
    }

    @SuppressWarnings("unchecked")
    public <B extends Block<T>> B get(@NonNull String name, Class<B> clazz) {
        if (!blocks.containsKey(name)) {
            throw new NoSuchElementException("DES diagram does not contain block by the name " + name);
        }
        return (B) blocks.get(name);
    }

    public Builder addConnection() {
        return new Builder();
    }

    public void start() {
        blocks.values().forEach(Block::start);
    }

    public void terminate() {
        pipes.values().forEach(Pipe::terminate);
        hasBeenTerminated.set(true);
    }

    protected void listen(@NonNull MayAcceptInput<T> listener, @NonNull Pipe<T> pipe) {
        // Calling start a second time makes the single-input blocks register again, so they throw
        // here.
        if (listeners.containsKey(pipe)) {
            throw new UnsupportedOperationException(
                String.format(
                    "Pipe %s already has a listener (%s) but tried to add another (%s)",
                    pipe,
                    listeners.get(pipe),
                    listener
                )
            );

        }
        listeners.put(pipe, listener);
    }

    public void addEvent(@NotNull Event event) {
        this.engine.addEvent(event);
    }

    public void addEvent(@NonNull Consumer<Event> event) {
        // When called while an event is being processed, the new event carries that same time and
        // is picked up by the same run or runUntil loop.
        this.addEvent(new Event(getEngine().time(), e -> event.accept(e)));
    }


    public DESDiagram(String name, Engine engine) {
        this.name = name;
        this.engine = engine;
    }


    public class Builder {

        private String from;
        private String to;

        public From from(@NonNull String block) {
            if (!blocks.containsKey(block)) {
                throw new IllegalArgumentException("Unknown block: " + block);
            }
            from = block;
            return new From();
        }

        public class From {
            public To to(String block) {
                if (!blocks.containsKey(block)) {
                    throw new IllegalArgumentException("Unknown block: " + block);
                }
                to = block;
                return new To();
            }

            public class To {

                public DESDiagram<T> acceptingAny() {
                    Block<T> A = blocks.get(from);
                    Block<T> B = blocks.get(to);
                    // The pipe delivers straight to B; A sends through it because the pipe is
                    // listed among A's outputs.
                    Pipe<T> pipe = new Pipe<>(B);
                    A.addOutput(pipe);
                    B.addInput(pipe);
                    pipes.put(A, B, pipe);

                    return DESDiagram.this;
                }

            }
        }
    }
}
