package app.archive;

public final class HandlerMerger extends RewriteRule {
	/**
	 * Merges the exception entries for this block that share its first handler target into one try
	 * with a catch per entry. The first loop only reads, so returning null leaves output
	 * unchanged.
	 */
	final Context rewrite(Context node, CodeGraph output) {
		Context c;
		if (!(node instanceof BasicBlock)) return null;
		if (output.linkCount(node) < 2) return null;
		BasicBlock tryNode = (BasicBlock) node;
		int contextIndex = node.getIndex();
		int handlerCount = node.getTarget(0);
		ExceptionEntry[] oldHandlers = output.handlers;
		int catchStart = -1;
		int matchCount = 0;
		for (int i = 0; i < oldHandlers.length; i++) {
			// Entries named "<anyException>" are not counted here.
			if (oldHandlers[i].start != contextIndex || oldHandlers[i].getName().equals("<anyException>")) continue;
			if (catchStart < 0) {
				catchStart = oldHandlers[i].end;
			}
			if (oldHandlers[i].end != catchStart) continue;
			c = output.contextAt(oldHandlers[i].handler);
			// Each handler must begin by popping or storing the exception and, where something
			// follows, continue into a BasicBlock.
			if (!(c instanceof ExceptionPop) && !(c instanceof ExceptionStore)) {
				return null;
			}
			if ((c instanceof ExceptionPop || output.lookupRight(c) != null) && !((c = output.lookupRight(c)) instanceof BasicBlock)) {
				return null;
			}
			if (handlerCount < 0) {
				handlerCount = c.getTarget(0);
			}
			// All handlers must agree on operand 0. When the try block's operand 0 is negative,
			// the first handler's value is used.
			if (c.getTarget(0) >= 0 && c.getTarget(0) != handlerCount) {
				return null;
			}
			matchCount++;
		}
		if (matchCount == 0) return null;
		count++;
		CatchBlock[] catchBlocks = new CatchBlock[matchCount];
		// Sized on the rule that the second loop takes exactly the matchCount entries counted
		// above.
		ExceptionEntry[] newHandlers = new ExceptionEntry[oldHandlers.length - matchCount];
		int catchIdx = 0;
		int remainingIdx = 0;
		for (int i = 0; i < oldHandlers.length; i++) {
			ExceptionEntry handler = oldHandlers[i];
			if (handler.start != contextIndex || handler.end != catchStart || handler.getName().equals("<anyException>")) {
				newHandlers[remainingIdx++] = handler;
				continue;
			}
			Context entry = output.contextAt(oldHandlers[i].handler);
			output.track(entry);
			BasicBlock body = null;
			if ((c = output.lookupRight(entry)) == null) {
				c = entry;
			} else {
				output.track(c);
				body = (BasicBlock) c;
			}
			CatchBlock catchBlock;
			if (entry instanceof ExceptionPop) {
				catchBlock = new CatchBlock(body);
			} else {
				catchBlock = new CatchBlock(body, handler.getName(), output.types.resolve(handler.getType()));
			}
			catchBlock.setException(entry);
			catchBlocks[catchIdx++] = catchBlock;
			tryNode.unlink();
			Context handlerNode;
			if ((handlerNode = output.contextAt(oldHandlers[i].end)) != null) {
				output.unlink(handlerNode);
			}
			if (c.getTarget(0) >= 0) {
				output.unlink(output.contextAt(c.getTarget(0)));
			}
		}
		// The context at the shared operand-0 index is linked again when the try block points
		// elsewhere.
		if (handlerCount >= 0 && tryNode.getOperandAt(0) != handlerCount) {
			output.link(output.contextAt(handlerCount));
		}
		TryStatement tryStatement = new TryStatement(tryNode, catchBlocks, null);
		tryStatement.setTarget(0, handlerCount);
		output.handlers = newHandlers;
		output.track(tryNode);
		return output.store(tryStatement);
	}

	HandlerMerger() {
	}
}
